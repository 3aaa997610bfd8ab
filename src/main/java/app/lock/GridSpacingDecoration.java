/*
 * Gives grid cells in a RecyclerView equal gaps by setting per-cell offsets from the cell's
 * column. Header positions and footer positions are excluded from the grid arithmetic. In non-edge
 * mode with footers, the last adapter item still gets bottom spacing. The counts are kept in
 * public fields and setters that getItemOffsets reads on every call.
 */
package app.lock;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public int headerCount = 0;
    public int footerCount = 0;
    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, int headerCount, int footerCount, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column is counted from the first item after the headers, so the headers do not shift
        // the column pattern.
        int column = (position - headerCount) % spanCount;

        if (includeEdge) {
            // The check limits offsets to grid items only. RecyclerView.NO_POSITION (-1) fails it
            // whenever headerCount is zero or more.
            if ((position > headerCount - 1) && (position < parent.getAdapter().getItemCount() - footerCount)) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10,
                // 20/20 and 10/30. Every gap, outer edges included, adds up to 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if ((position - headerCount) < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }
        } else {
            if ((position > headerCount - 1) && (position < parent.getAdapter().getItemCount() - footerCount)) {
                // With spanCount 3 and spacing 30, the columns get 0/20, 10/10 and 20/0, so the
                // outer edges stay flush and inner gaps still total 30.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Top spacing goes on every row except the first, which is the reverse of edge
                // mode.
                if((position - headerCount) >= spanCount){
                    outRect.top = spacing;
                }
            }
            if (footerCount > 0) {
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = spacing;
                }
            }
        }
    }

    public void setHeaderCount(int headerCount){
        this.headerCount = headerCount;
    }

    public void setFooterCount(int footerCount){
        this.footerCount = footerCount;
    }
}
