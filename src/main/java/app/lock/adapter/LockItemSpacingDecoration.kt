/*
 * Sets each card's margins so that neighbours sit itemGap apart and the first and last cards are
 * centred for a 300dp card width. It edits the layout params rather than outRect.
 */
package app.lock.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.base.util.DensityUtils

class LockItemSpacingDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    private val itemGap = DensityUtils.dpToPx(context, 5.0f).toInt()

    /**
     * 第一个项和最后一个项需要额外设置边距，保证每个项居中显示
     */
    private val sideMargin = (DensityUtils.screenWidth(context) - DensityUtils.dpToPx(context, 300.0f).toInt() - itemGap) / 2
    private val verticalMargin = DensityUtils.dpToPx(context, 8.0f).toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // Throws if the RecyclerView has no adapter.
        val itemCount = parent.adapter!!.itemCount

        val leftSpacing: Int
        val rightSpacing: Int
        // Example: on a 1080px screen at density 3, itemGap is 15 and sideMargin is (1080 - 900 -
        // 15) / 2 = 82.
        if (itemPosition == 0) {
            leftSpacing = sideMargin
        } else {
            leftSpacing = itemGap
        }
        // A single item is both first and last, so it gets sideMargin on each side.
        if (itemPosition == itemCount - 1) {
            rightSpacing = sideMargin
        } else {
            rightSpacing = itemGap
        }
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        layoutParams.setMargins(leftSpacing, verticalMargin, rightSpacing, verticalMargin)
        view.layoutParams = layoutParams
        super.getItemOffsets(outRect, view, parent, state)
    }
}
