/*
 * Draws a battery on the canvas: a grey outline with a small end cap, and inside it a bar whose
 * length follows the power level, red at 20 or below. setPower clamps and stores the level and
 * calls invalidate() so onDraw runs again. onDraw reuses one Paint and one RectF, so it sets the
 * colour and style again before each shape.
 */
package com.obtetec.smartlock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the lock's power level (0..100).
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int power;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null counts as 0; values are kept within 0..100.
     */
    public void setPower(Integer power) {
        // Example: 150 becomes 100, -5 becomes 0 and 20 still draws red.
        this.power = power == null ? 0 : Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getHeight() / 10f;
        float cap = getWidth() / 10f;
        float body = getWidth() - cap;
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        rect.set(stroke / 2, stroke / 2, body - stroke / 2, getHeight() - stroke / 2);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
        paint.setColor(power <= 20 ? Color.RED : Color.rgb(0x4c, 0xaf, 0x50));
        // Example: a 200 by 100 view gives a stroke of 10 and a body of 180, so power 50 fills
        // from x 20 to 20 + 140 × 0.5 = 90, between y 20 and 80.
        rect.set(stroke * 2, stroke * 2, stroke * 2 + (body - stroke * 4) * power / 100f, getHeight() - stroke * 2);
        canvas.drawRect(rect, paint);
    }
}
