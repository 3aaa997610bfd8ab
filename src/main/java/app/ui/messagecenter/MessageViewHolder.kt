package app.ui.messagecenter

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.PushMsgBean

class MessageViewHolder : BaseItemHolder<PushMsgBean>() {

    private lateinit var titleView: TextView
    private lateinit var textView: TextView

    override fun getLayoutId(): Int = R.layout.activity_message_center_item

    /**
     * Views are looked up once per holder, so bind only sets text each time a row is rebound.
     */
    override fun onViewCreated() {
        titleView = findById(R.id.message_item_tv_title)
        textView = findById(R.id.message_item_tv_text)
    }

    override fun bind(data: PushMsgBean, position: Int) {
        titleView.text = data.title
        textView.text = data.text
    }

}
