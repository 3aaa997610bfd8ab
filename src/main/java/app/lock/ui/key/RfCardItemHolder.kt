/*
 * Row for one RF card showing its start and end times. Edit and delete taps are forwarded to the
 * shared callback together with the bound card.
 */
package app.lock.ui.key

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import app.util.LogUtils
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.RFCardBean

class RfCardItemHolder(private val callback: (type: Int, bean: RFCardBean) -> Unit): BaseItemHolder<RFCardBean>() {
    private lateinit var mTvStartTime: TextView
    private lateinit var mTvEndTime: TextView
    private lateinit var mTvDelete: TextView
    private lateinit var mTvEdit: TextView

    override fun getLayoutId() = R.layout.activity_rf_item

    override fun onViewCreated() {
        mTvStartTime = findById(R.id.rf_tv_start_time)
        mTvEndTime = findById(R.id.rf_tv_end_time)
        mTvDelete = findById(R.id.rf_tv_delete)
        mTvEdit = findById(R.id.rf_tv_edit)
    }

    override fun bind(data: RFCardBean, position: Int) {
        // Logs the card index, converted to Int, on every bind.
        LogUtils.debug("cardIndex:${data.cardIndex.toInt()}")
        mTvStartTime.text = "生效时间：" + data.startTime
        mTvEndTime.text = "失效时间：" + data.endTime

        // Edit reports type 2 here, while the password rows report edit as 0, so a handler that
        // serves both must not assume one code set.
        mTvEdit.setOnClickListener { callback(2, data) }
        mTvDelete.setOnClickListener { callback(1, data) }
    }
}
