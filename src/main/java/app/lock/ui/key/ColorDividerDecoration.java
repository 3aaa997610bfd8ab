package app.lock.ui.key;

import a.b.b0;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Children whose layout manager j0 value equals skipViewType get side insets of margin and a
 * filled rectangle in the given color behind them; other children are untouched.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint;
    public int skipViewType;
    public int margin;

    public ColorDividerDecoration(@a.b.k_2 int color, int margin, @b0 int skipViewType) {
        this.margin = margin;
        this.skipViewType = skipViewType;

        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!shouldDraw(view, parent)) {
            return;
        }
        // Only left and right are set; top and bottom insets stay as the framework passed them.
        outRect.left = outRect.right = margin;
    }

    @Override
    public void i(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (shouldDraw(child, parent)) {
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                // Translation is added so the rectangle follows a child that is being moved by an
                // animation.
                float top = manager.e0(child) + child.getTranslationY();
                float bottom = manager.Y(child) + child.getTranslationY();
                // the last matching child is stretched down to the bottom of the list
                if (i == parent.getChildCount() - 1) {
                    // Math.max keeps a bottom edge that already lies below the list.
                    bottom = Math.max(parent.getHeight(), bottom);
                }
                c.drawRect(manager.a0(child) + child.getTranslationX(), top,
                        manager.d0(child) + child.getTranslationX(), bottom, paint);
            }
        }
    }

    public boolean shouldDraw(View child, RecyclerView parent) {
        return parent.getLayoutManager().j0(child) == skipViewType;
    }
}
