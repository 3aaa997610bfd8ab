/*
 * Row showing the owner's user name and phone number from a KeyWrapper's ownerUserInfo.
 */
package app.lock.ui.key

import android.widget.TextView
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper

class ProxyItemHolder: BaseItemHolder<KeyWrapper>() {
    private lateinit var mTvUserName: TextView
    private lateinit var mTvUserPhone: TextView

    override fun getLayoutId() = R.layout.activity_room_proxy_item

    override fun onViewCreated() {
        mTvUserName = findById(R.id.proxy_item_tv_user_name)
        mTvUserPhone = findById(R.id.proxy_item_tv_user_phone)
    }

    /**
     * If the bean or its ownerUserInfo is null, both views get null text and show empty, clearing
     * any text a recycled row still had.
     */
    override fun bind(bean: KeyWrapper?, position: Int) {
        mTvUserName.text = bean?.ownerUserInfo?.userName
        mTvUserPhone.text = bean?.ownerUserInfo?.phoneNumber
    }
}
