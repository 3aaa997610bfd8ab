/*
 * Lists KeyWrapper items, creating a new KeyViewHolder for every view type requested.
 */
package app.lock.ui.key

import com.obtetec.smartlock.model.bean.KeyWrapper

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder

class KeyListAdapter : BaseListAdapter<KeyWrapper>() {
    override fun createItemHolder(viewType: Int): ItemHolder<KeyWrapper> {
        return KeyViewHolder()
    }
}
