/*
 * Counts an int from 0 to 100 over 2000 ms and acts only at the endpoints: at 0 it shows the
 * opened label and icon and disables clicks on the view group, and at 100 it restores the locked
 * ones and re-enables clicks.
 */
package app.ui.animation

import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obtetec.smartlock.R

class LockAnimator(val centerCircle: ViewGroup) : ValueAnimator() {
    init {
        setIntValues(0, 100)
        duration = 2000

        val text = centerCircle.findViewById<TextView>(R.id.home_tv_open_lock)
        val icon = centerCircle.findViewById<ImageView>(R.id.home_iv_open_lock)

        addUpdateListener {
            // Values between 0 and 100 match neither branch and change nothing.
            when (it.animatedValue) {
                0 -> {
                    text?.text = "门锁已开"
                    icon?.setImageResource(R.drawable.ico_lock_status_opened)
                    centerCircle.isClickable = false
                }
                100 -> {
                    text?.text = "点击开锁"
                    icon?.setImageResource(R.drawable.ico_lock_status_locked)
                    centerCircle.isClickable = true
                }
            }
        }
    }
}
