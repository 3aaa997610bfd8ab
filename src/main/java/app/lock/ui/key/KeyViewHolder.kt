/*
 * Binds one KeyWrapper row, using the owner's name as the title and a tag whose text comes from
 * UserBean.getTag and whose background color depends on the user type. onViewCreated looks up the
 * lateinit views, so it must run before bind.
 */
package app.lock.ui.key

import android.widget.TextView

import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.UserBean

import app.lock.DeviceInfo
import app.ui.adapter.BaseItemHolder

class KeyViewHolder : BaseItemHolder<KeyWrapper>() {

    private lateinit var titleView: TextView
    private lateinit var tagView: TextView

    override fun onViewCreated() {
        titleView = findById(R.id.user_manage_item_tv_title)
        tagView = findById(R.id.user_manage_item_tv_tag)
    }

    override fun bind(item: KeyWrapper?, position: Int) {
        // A null item or owner sets the title to null.
        titleView.text = item?.ownerUserInfo?.userName
        // When userType is null, the tag's text and background are left as they were.
        item?.ownerUserInfo?.userType?.let {
            tagView.text = UserBean.getTag(it)

            when (it) {
                // Types 1 and 2 get purple, type 3 gets orange and every other value gets blue, so
                // type 4 (guest in KeyItemAdapter's labels) shows blue.
                1, 2 -> tagView.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_purple)
                3 -> tagView.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_orange)
                else -> tagView.background =
                    DeviceInfo.getDrawable(context, R.drawable.shape_round_rect_blue)
            }
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_user_manager_validate_item

}
