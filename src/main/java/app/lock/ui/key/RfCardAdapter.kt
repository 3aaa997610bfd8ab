/*
 * List adapter for RF card entries. Each row is an RfCardItemHolder sharing one callback, which
 * gets 2 for edit and 1 for delete.
 */
package app.lock.ui.key

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.RFCardBean

class RfCardAdapter(private val callback: (type: Int, bean: RFCardBean) -> Unit): BaseListAdapter<RFCardBean>() {
        override fun createItemHolder(viewType: Int): ItemHolder<RFCardBean> {
                return RfCardItemHolder(callback)
        }
}
