/*
 * Supplies list rows as BlueKeyItemHolder instances, ignoring viewType, so a single row type
 * serves every key and each holder gets the same editable flag and three callbacks.
 */
package app.lock.ui.key

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.BlueKeyWrapper

class BlueKeyAdapter(val editable: Boolean, private val callback: (BlueKeyWrapper) -> Unit, private val onChange: (isChecked: Boolean, blueKey: BlueKeyWrapper) -> Unit,
                     private val isSelected: (BlueKeyWrapper) -> Boolean) : BaseListAdapter<BlueKeyWrapper>() {
    override fun createItemHolder(viewType: Int): ItemHolder<BlueKeyWrapper> {
        return BlueKeyItemHolder(editable, callback, onChange, isSelected)
    }
}
