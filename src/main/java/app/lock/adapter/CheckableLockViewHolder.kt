/*
 * Binds one Bluetooth search row for a lock, showing its id, a signal reading and a bar count,
 * plus either a checkbox or a right arrow depending on isMulti. The three lambdas come from the
 * adapter and are read on every bind, so a change of mode or selection shows only once the row is
 * rebound. Ticking the box sends the row's position and new state back through onCheckedChange.
 */
package app.lock.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.widget.SignalView

class CheckableLockViewHolder(
    val isMulti: () -> Boolean,
    val isSelected: (LockBean) -> Boolean,
    val onCheckedChange: (Int, Boolean) -> Unit
) : BaseItemHolder<LockBean>() {

    private lateinit var mRlView: RelativeLayout
    private lateinit var mTvName: TextView
    private lateinit var mSignalView: SignalView
    private lateinit var mTvSignal: TextView
    private lateinit var mCheckBox: CheckBox
    private lateinit var mArrowRight: ImageView

    override fun onViewCreated() {
        mRlView = findById(R.id.bluetooth_search_close_lock_ll)
        mTvName = findById(R.id.bluetooth_search_tv_name)
        mSignalView = findById(R.id.bluetooth_search_signal_view)
        mTvSignal = findById(R.id.bluetooth_search_tv_signal)
        mCheckBox = findById(R.id.bluetooth_search_checkbox)
        mArrowRight = findById(R.id.iv_arrow_right)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth_search_test_item
    }

    override fun bind(data: LockBean, position: Int) {
        // Only the row at position 0 shows the bluetooth_search_close_lock_ll block; every other
        // row hides it.
        if (position == 0) {
            mRlView.visibility = View.VISIBLE
        } else {
            mRlView.visibility = View.GONE
        }
        mTvName.text = data.lockId
        mTvSignal.text = "信号:" + data.bluetoothSignal
        val rssi = data.bluetoothSignal
        // Maps RSSI to bars: -60..0 gives 5 and -80..-61 gives 4, so -85 gives 3, while anything
        // below -100 or above 0 falls through to 1.
        if (rssi in -60..0) {
            mSignalView.setNumber(5)
        } else if (rssi in -80..-61) {
            mSignalView.setNumber(4)
        } else if (rssi in -90..-81) {
            mSignalView.setNumber(3)
        } else if (rssi in -100..-91) {
            mSignalView.setNumber(2)
        } else {
            mSignalView.setNumber(1)
        }
        if (isMulti()) {
            mCheckBox.visibility = View.VISIBLE
            mArrowRight.visibility = View.GONE
        } else {
            mCheckBox.visibility = View.GONE
            mArrowRight.visibility = View.VISIBLE
        }
        // A bound row shows whether its lock is selected; the old listener is dropped first so
        // setting the tick reports nothing.
        mCheckBox.setOnCheckedChangeListener(null)
        mCheckBox.isChecked = isSelected(data)
        // The position captured here is the one reported on a later tap, not the row's position at
        // tap time.
        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            onCheckedChange(position, isChecked)
        }
    }
}
