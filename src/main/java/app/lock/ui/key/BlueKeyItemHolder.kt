/*
 * Binds one Bluetooth key record into a row showing its id, the authorised user's phone number and
 * its start and expiry dates. Selection lives with the caller: each bind redraws the tick from
 * isSelected rather than trusting the recycled view. A row tap toggles the checkbox, which reports
 * through the same listener as a direct checkbox tap.
 */
package app.lock.ui.key

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyWrapper

/**
 * Row for one Bluetooth key. callback fires when the take-back text is tapped, onChange fires on
 * every checkbox toggle, and isSelected gives the tick a bound key shows.
 */
class BlueKeyItemHolder(
        private val showCheckBox: Boolean,
        private val callback: (bean: BlueKeyWrapper) -> Unit,
        private val onChange: (isChecked: Boolean, bean: BlueKeyWrapper) -> Unit,
        private val isSelected: (bean: BlueKeyWrapper) -> Boolean): BaseItemHolder<BlueKeyWrapper>() {
    private lateinit var mTvId: TextView
    private lateinit var mTvAuth: TextView
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvEndTime: TextView
    private lateinit var mTvTakeBack: TextView
    private lateinit var mCheckBox: CheckBox

    override fun getLayoutId() = R.layout.activity_bluetooth_key_item

    override fun onViewCreated() {
        mTvId = findById(R.id.bluetooth_key_item_tv_id)
        mTvAuth = findById(R.id.bluetooth_key_item_tv_auth)
        mTvStartTime = findById(R.id.bluetooth_key_item_tv_start_time)
        mTvEndTime = findById(R.id.bluetooth_key_item_tv_end_time)
        mTvTakeBack = findById(R.id.bluetooth_key_tv_take_back)
        mCheckBox = findById(R.id.bluetooth_key_checkbox)
        // When showCheckBox is false the visibility from the layout is left as it is.
        if (showCheckBox) {
            mCheckBox.visibility = View.VISIBLE
        }
    }

    override fun bind(data: BlueKeyWrapper, position: Int) {
        mTvId.text = String.format(context.getString(R.string.bluetooth_key_item_id),
                data.blueKeyInfo?.blueKeyId)
        // The phone number is formatted inside getString itself, while the id on the line above is
        // passed to String.format.
        mTvAuth.text = String.format(context.getString(R.string.bluetooth_key_item_auth,
                data.authUserInfo?.phoneNumber))
        mTvStartTime.text = String.format(context.getString(R.string.bluetooth_key_item_start_time, data.blueKeyInfo?.startDate))
        mTvEndTime.text = String.format(context.getString(R.string.bluetooth_key_item_end_time, data.blueKeyInfo?.expireDate))
        // Listeners are set again on every bind so a recycled row reports the key it now shows,
        // not the one bound before.
        mTvTakeBack.setOnClickListener { callback.invoke(data) }
        // The old listener is dropped first, so showing this key's tick reports nothing.
        mCheckBox.setOnCheckedChangeListener(null)
        // For example, a recycled row left ticked that now shows an unselected key gets unticked
        // here with no listener attached, so no onChange fires.
        mCheckBox.isChecked = isSelected(data)
        mCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->  onChange.invoke(isChecked, data)}
    }

    /**
     * Toggling isChecked fires the listener set in bind, so a row tap reaches onChange with the
     * new state.
     */
    override fun onClicked() { mCheckBox.isChecked = !mCheckBox.isChecked; }
}
