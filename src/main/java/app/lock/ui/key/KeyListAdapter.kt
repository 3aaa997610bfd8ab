package app.lock.ui.key

import com.obtetec.smartlock.model.bean.KeyWrapper

import app.ui.adapter.BaseListAdapter
import app.core.ui.adapter.ListItemHolder

/**
 * Every row uses KeyViewHolder, whatever the viewType.
 */
class KeyListAdapter : BaseListAdapter<KeyWrapper>() {
    override fun createItemHolder(viewType: Int): ListItemHolder<KeyWrapper> {
        return KeyViewHolder()
    }
}
