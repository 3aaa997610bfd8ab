/*
 * Lists LockBean rows, returning a new MyLockHolder whatever the view type, so every row looks
 * alike.
 */
package app.lock.adapter

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.LockBean

class LockListAdapter : BaseListAdapter<LockBean>() {

    override fun createItemHolder(viewType: Int): ItemHolder<LockBean> {
        return MyLockHolder()
    }
}
