/*
 * Makes a LockCardViewHolder for every view type; all share the callback that gets a card's
 * open-lock layout and its lock.
 */
package app.lock.adapter

import android.widget.RelativeLayout
import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.LockBean

class LockCardAdapter(private val callback: (RelativeLayout, LockBean) -> Unit) : BaseListAdapter<LockBean>() {
    override fun createItemHolder(viewType: Int): ItemHolder<LockBean> {
        return LockCardViewHolder(callback)
    }
}
