/*
 * Draws five bars side by side, each taller than the one to its left, colours the first number of
 * them and leaves the rest light grey; setNumber stores the count and invalidate() redraws.
 */
package com.obtetec.smartlock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five rising bars, the first number of them filled: the signal strength of a lock nearby.
 */
public class SignalView extends View {

    private static final int BARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;

    public SignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * number of filled bars, 1..5.
     */
    public void setNumber(int number) {
        // Not clamped: 0 or less fills no bar and 5 or more fills every bar, since onDraw only
        // compares each index with number.
        this.number = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            paint.setColor(i < number ? Color.rgb(0x21, 0x96, 0xf3) : Color.LTGRAY);
            // Bar i starts (4 - i)/5 of the height down, so bar 0 is a fifth of the height tall
            // and bar 4 the full height.
            float top = getHeight() * (BARS - 1 - i) / (float) BARS;
            // Each bar is inset a sixth of its slot on both sides; a view 150 wide gives slots of
            // 30, and bar 0 runs from x 5 to 25.
            canvas.drawRect(i * slot + slot / 6, top, (i + 1) * slot - slot / 6, getHeight(), paint);
        }
    }
}
