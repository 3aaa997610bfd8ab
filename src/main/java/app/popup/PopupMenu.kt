/*
 * Builds a fixed-width dropdown menu from a list of icon-and-text items and shows it in a
 * PopupWindow anchored to a view. The init block inflates one row per item, wires each row's click
 * to report that item's text, and then creates the window, so the menu is complete once the
 * constructor returns. dismiss, isShowing and showAsDropDown pass straight through to the window.
 * However the window is closed, the activity window's alpha is reset to 1.
 */
package app.popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.obtetec.base.util.DensityUtils
import com.obtetec.smartlock.App
import com.obtetec.smartlock.R

class PopupMenu(val activity: Activity,
                val items: List<MenuItem>,
                val itemClick: (clickText: String) -> Unit) {

    private var popupWindow: PopupWindow

    fun dismiss() {
        popupWindow.dismiss()
    }

    fun isShowing() : Boolean {
        return popupWindow.isShowing
    }

    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        popupWindow.showAsDropDown(anchor, xoff, yoff)
    }

    init {
        val layout = LayoutInflater.from(activity).inflate(R.layout.popup_menu, null) as RelativeLayout
        val ll = layout.findViewById<LinearLayout>(R.id.popup_menu_parent)

        if (items.isNotEmpty()) {
            for ((index, item) in items.withIndex()) {
                val v = LayoutInflater.from(activity).inflate(R.layout.popup_menu_item, ll, false)
                val iv = v.findViewById<ImageView>(R.id.popup_menu_iv)
                val tv = v.findViewById<TextView>(R.id.popup_menu_tv)
                val divider = v.findViewById<View>(R.id.popup_menu_divider)
                item.apply {
                    // Only the last row's divider is hidden. INVISIBLE keeps its space, so every
                    // row has the same height.
                    if (index == items.size - 1) {
                        divider.visibility = View.INVISIBLE
                    }
                    iv.setImageResource(iconRes)
                    tv.text = text
                    // The callback receives the item's text, not its index.
                    v.setOnClickListener { itemClick.invoke(items[index].text) }
                    ll.addView(v)
                }
            }
        }

        popupWindow = PopupWindow(layout)
        // The width is 169dp, converted to pixels for the current screen density.
        popupWindow.width = DensityUtils.dpToPx(App.appContext, 169F).toInt()
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Touches outside the popup are delivered to the window.
        popupWindow.isOutsideTouchable = true
        popupWindow.setOnDismissListener {
            DensityUtils.setWindowAlpha(activity.window, 1F)
        }
    }

    class MenuItem(val iconRes: Int, val text: String)
}
