/*
 * Makes an OpenDoorRecordHolder for every view type, passing it this adapter and the today and
 * yesterday strings fixed at construction.
 */
package app.lock.adapter

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.OpenDoorRecordBean

class OpenRecordAdapter(private val today: String, private val yesterday: String) : BaseListAdapter<OpenDoorRecordBean>() {
    override fun createItemHolder(viewType: Int): ItemHolder<OpenDoorRecordBean> {
        return OpenDoorRecordHolder(this, today, yesterday)
    }
}
