package app.lock.ui.key;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Children whose layout manager item view type equals drawViewType get side insets of margin and a
 * filled rectangle in the given color behind them; other children are untouched.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint;
    public int drawViewType;
    public int margin;

    public ColorDividerDecoration(@ColorInt int color, int margin, @LayoutRes int drawViewType) {
        this.margin = margin;
        this.drawViewType = drawViewType;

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
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (shouldDraw(child, parent)) {
                RecyclerView.LayoutManager manager = parent.getLayoutManager();
                // Translation is added so the rectangle follows a child that is being moved by an
                // animation.
                float top = manager.getDecoratedTop(child) + child.getTranslationY();
                float bottom = manager.getDecoratedBottom(child) + child.getTranslationY();
                // the last matching child is stretched down to the bottom of the list
                if (i == parent.getChildCount() - 1) {
                    // Math.max keeps a bottom edge that already lies below the list.
                    bottom = Math.max(parent.getHeight(), bottom);
                }
                c.drawRect(manager.getDecoratedLeft(child) + child.getTranslationX(), top,
                        manager.getDecoratedRight(child) + child.getTranslationX(), bottom, paint);
            }
        }
    }

    public boolean shouldDraw(View child, RecyclerView parent) {
        return parent.getLayoutManager().getItemViewType(child) == drawViewType;
    }
}
