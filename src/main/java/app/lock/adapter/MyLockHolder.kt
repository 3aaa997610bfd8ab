/*
 * Shows one lock row: the room name, the address and a tag whose text comes from UserBean.getTag
 * and whose background colour depends on the user type. onViewCreated looks up the three views and
 * must run before bind, which writes to them.
 */
package app.lock.adapter

import android.widget.TextView
import app.lock.DeviceInfo
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.UserBean

class MyLockHolder : BaseItemHolder<LockBean>() {

    private lateinit var mTvName: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvTag: TextView

    override fun onViewCreated() {
        mTvName = findById(R.id.my_lock_tv_name)
        mTvAddress = findById(R.id.my_lock_tv_address)
        mTvTag = findById(R.id.my_lock_tv_tag)
    }

    override fun bind(data: LockBean, position: Int) {
        mTvName.text = data.roomName
        // Only a non-null address is written; on null, the view's existing text is left as it is.
        data.roomAddress?.let { mTvAddress.text = it }
        val userType = data.userType
        mTvTag.text = UserBean.getTag(userType)
        // Types 1 and 2 get a purple tag and type 3 an orange one; type 4 and any other value get
        // blue.
        when (userType) {
            1, 2 -> {
                mTvTag.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_purple)
            }
            3 -> {
                mTvTag.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_orange)
            }
            4 -> {
                mTvTag.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_blue)
            }
            else -> {
                mTvTag.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_blue)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_lock_item
    }
}
