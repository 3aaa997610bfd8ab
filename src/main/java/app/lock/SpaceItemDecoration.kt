/*
 * Gives every list item a bottom gap of spacing pixels and the first item an extra top gap, so the
 * space between items is never doubled.
 */
package app.lock

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * 布局间距
 */
class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        outRect.bottom = spacing
        if (position == 0) {
            outRect.top = spacing
        }
    }
}
