/*
 * Shows one invalid key as a list row. onViewCreated looks up the four text views once, and bind
 * then fills them from a KeyWrapper and connects the delete text to the constructor callback,
 * passing the row's position.
 */
package app.lock.ui.key

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper

class InvalidKeyViewHolder(private val callback:(Int)->Unit) : BaseItemHolder<KeyWrapper>() {

    lateinit var mTvTag:TextView
    lateinit var mTvAuthUser:TextView
    lateinit var mTvDelete:TextView
    lateinit var mTvExpireDate:TextView

    override fun onViewCreated() {
        mTvTag = findById(R.id.invalidate_key_tv_tag)
        mTvAuthUser = findById(R.id.invalidate_key_tv_auth_user)
        mTvDelete = findById(R.id.invalidate_key_tv_delete)
        mTvExpireDate = findById(R.id.invalidate_key_tv_expire_date)
    }

    override fun bind(data: KeyWrapper?, position: Int) {
        // Only user types 1 to 4 set the tag text. Any other type, or a missing owner, leaves
        // whatever text the recycled row already showed.
        when(data?.ownerUserInfo?.userType) {
            1 -> mTvTag.text = String.format(context.getString(R.string.user_manager_label_landlord), data.ownerUserInfo?.userName)
            2 -> mTvTag.text = String.format(context.getString(R.string.user_manager_label_proxy), data.ownerUserInfo?.userName)
            3 -> mTvTag.text = String.format(context.getString(R.string.user_manager_label_tenant), data.ownerUserInfo?.userName)
            4 -> mTvTag.text = String.format(context.getString(R.string.user_manager_label_guest), data.ownerUserInfo?.userName)
        }
        mTvAuthUser.text = String.format(context.getString(R.string.user_manager_label_auth_user), "${data?.authUserInfo?.userName}-${data?.authUserInfo?.phoneNumber}")
        // The expire date is written only when the key has one, so a row rebound without a date
        // keeps its earlier text.
        data?.keyInfo?.expireDate?.let {
            mTvExpireDate.text = String.format(context.getString(R.string.user_manager_label_expire_date), it)
        }
        // Each bind replaces the listener, so a tap reports the position from the latest bind. For
        // example, a row rebound at index 3 calls callback(3).
        mTvDelete.setOnClickListener {
            callback(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_manager_invalidate_item
    }


}
