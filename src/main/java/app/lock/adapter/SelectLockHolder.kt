/*
 * Shows a lock's room name and address, plus a select control that passes the bound LockBean to
 * the callback from the adapter.
 */
package app.lock.adapter

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean

class SelectLockHolder(private val callback: (data: LockBean) -> Unit) :
    BaseItemHolder<LockBean>() {

    private lateinit var mTvName: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvSelect: TextView

    override fun onViewCreated() {
        mTvName = findById(R.id.select_lock_tv_name)
        mTvAddress = findById(R.id.select_lock_tv_address)
        mTvSelect = findById(R.id.select_lock_tv_select)
    }

    override fun bind(data: LockBean, position: Int) {
        mTvName.text = data.roomName
        mTvAddress.text = data.roomAddress
        // The listener is set again on each bind, so after a row is recycled a tap reports the
        // item bound most recently.
        mTvSelect.setOnClickListener {
            callback(data)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_lock_item
    }
}
