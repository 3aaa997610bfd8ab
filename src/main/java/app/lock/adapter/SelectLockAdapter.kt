/*
 * Lists LockBean rows as SelectLockHolder items and gives every holder the same callback, which
 * runs when a row is selected.
 */
package app.lock.adapter

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.LockBean

class SelectLockAdapter(private val callback: (data: LockBean) -> Unit) :
    BaseListAdapter<LockBean>() {

    override fun createItemHolder(viewType: Int): ItemHolder<LockBean> {
        return SelectLockHolder(callback)
    }
}
