/*
 * List adapter for password entries. Every row gets a PasswordItemHolder sharing the one callback,
 * which receives 0 for edit and 1 for delete.
 */
package app.lock.ui.key

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.PasswordBean

class PasswordAdapter(private val callback: (type: Int, bean: PasswordBean) -> Unit): BaseListAdapter<PasswordBean>() {
    override fun createItemHolder(viewType: Int): ItemHolder<PasswordBean> {
        return PasswordItemHolder(callback)
    }
}
