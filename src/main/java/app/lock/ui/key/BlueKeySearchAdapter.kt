/*
 * Adapter for searched blue keys that builds every row with BlueKeySearchItemHolder through
 * BaseListAdapter's createItemHolder.
 */
package app.lock.ui.key

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.BlueKeyBean

class BlueKeySearchAdapter: BaseListAdapter<BlueKeyBean>() {
    /**
     * viewType is ignored, so every row uses the search item holder.
     */
    override fun createItemHolder(viewType: Int): ItemHolder<BlueKeyBean> {
        return BlueKeySearchItemHolder()
    }
}
