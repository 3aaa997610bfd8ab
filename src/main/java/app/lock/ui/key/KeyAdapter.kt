/*
 * List adapter for key records that renders every row with a ProxyItemHolder, whatever its view
 * type.
 */
package app.lock.ui.key

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.KeyWrapper

class KeyAdapter: BaseListAdapter<KeyWrapper>() {
    override fun createItemHolder(viewType: Int): ItemHolder<KeyWrapper> {
        return ProxyItemHolder()
    }
}
