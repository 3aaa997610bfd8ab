/*
 * Shows the name of one Bluetooth key found by a search. A null bean sets the text to null,
 * blanking the row instead of keeping a recycled row's old name.
 */
package app.lock.ui.key

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyBean

class BlueKeySearchItemHolder: BaseItemHolder<BlueKeyBean>() {
    private lateinit var mTvName: TextView

    override fun getLayoutId() = R.layout.activity_bluetooth_key_search_item

    override fun onViewCreated() {
        mTvName = findById(R.id.bluetooth_key_search_item_name)
    }

    override fun bind(bean: BlueKeyBean?, position: Int) {
        mTvName.text = bean?.name
    }
}
