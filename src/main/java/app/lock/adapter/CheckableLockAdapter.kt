package app.lock.adapter

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.LockBean

/**
 * 可复选的门锁适配器
 */
class CheckableLockAdapter(
    private val isMulti: () -> Boolean,
    private val isSelected: (LockBean) -> Boolean,
    private val onCheckedChange: (Int, Boolean) -> Unit
) : BaseListAdapter<LockBean>() {
    /**
     * Every view type gets the same holder. All holders share the three lambdas; isMulti and
     * isSelected are read on each bind.
     */
    override fun createItemHolder(viewType: Int): ItemHolder<LockBean> {
        return CheckableLockViewHolder(isMulti, isSelected, onCheckedChange)
    }
}
