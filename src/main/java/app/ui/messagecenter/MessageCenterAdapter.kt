/*
 * Shows push messages as a list with a single row type, each row a MessageViewHolder.
 */
package app.ui.messagecenter

import app.ui.adapter.BaseListAdapter
import app.ui.adapter.ItemHolder
import com.obtetec.smartlock.model.bean.PushMsgBean

class MessageCenterAdapter : BaseListAdapter<PushMsgBean>() {

    override fun createItemHolder(viewType: Int): ItemHolder<PushMsgBean> {
        return MessageViewHolder()
    }

}
