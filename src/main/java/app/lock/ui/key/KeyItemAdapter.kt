/*
 * Renders a mixed list of BaseKeyWrapper items by registering two item types with the base adapter
 * in init: one for KeyWrapper rows and one for BlueKeyWrapper rows. Each type's matches checks the
 * item's runtime class to claim it, supplies its own row layout, and bind fills that layout's text
 * views from formatted string resources. Both types wire their delete or take-back view to the
 * constructor's callback with the row position, so the adapter's owner decides what removing a key
 * does.
 */
package app.lock.ui.key

import android.content.Context
import android.widget.TextView

import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BaseKeyWrapper
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.KeyWrapper

import app.lock.base.BaseLockAdapter
import app.lock.base.item.ItemHolder
import app.lock.base.item.ItemType

/**
 * The callback receives the adapter position of the row whose delete view was tapped, as captured
 * when that row was last bound.
 */
class KeyItemAdapter(context: Context, private val callback: (position: Int) -> Unit) :
    BaseLockAdapter<BaseKeyWrapper>(context) {

    init {
        // The first item type handles KeyWrapper items and uses the invalidate-key row layout.
        append(object : ItemType<BaseKeyWrapper> {
            override fun bind(holder: ItemHolder, keyWrapper: BaseKeyWrapper, position: Int) {
                // This cast relies on matches below sending only KeyWrapper items to this type;
                // any other BaseKeyWrapper reaching it would throw ClassCastException.
                keyWrapper as KeyWrapper
                val tvTag: TextView = holder.getView(R.id.invalidate_key_tv_tag)
                val tvAuthUser: TextView = holder.getView(R.id.invalidate_key_tv_auth_user)
                val tvStartDate: TextView = holder.getView(R.id.invalidate_key_tv_start_date)
                val tvExpireDate: TextView = holder.getView(R.id.invalidate_key_tv_expire_date)
                val tvDelete: TextView = holder.getView(R.id.invalidate_key_tv_delete)

                // userType 1, 2, 3 and 4 choose the landlord, proxy, tenant and guest labels, each
                // filled with the owner's name. Any other value, or a null owner, matches no
                // branch, so tvTag's text is left as it was.
                when (keyWrapper.ownerUserInfo?.userType) {
                    1 -> tvTag.text =
                        String.format(
                            context.getString(R.string.user_manager_label_landlord),
                            keyWrapper.ownerUserInfo?.userName
                        )
                    2 -> tvTag.text =
                        String.format(
                            context.getString(R.string.user_manager_label_proxy),
                            keyWrapper.ownerUserInfo?.userName
                        )
                    3 -> tvTag.text =
                        String.format(
                            context.getString(R.string.user_manager_label_tenant),
                            keyWrapper.ownerUserInfo?.userName
                        )
                    4 -> tvTag.text =
                        String.format(
                            context.getString(R.string.user_manager_label_guest),
                            keyWrapper.ownerUserInfo?.userName
                        )
                }

                // A null authUserInfo passes null to String.format as the phone number instead of
                // skipping the line.
                tvAuthUser.text =
                    String.format(
                        context.getString(R.string.user_manager_label_auth_user),
                        keyWrapper.authUserInfo?.phoneNumber
                    )

                // The start and expire dates are written only when present. For example, a key
                // with a start date but no expireDate updates tvStartDate and leaves tvExpireDate
                // untouched.
                keyWrapper.keyInfo?.startDate?.let {
                    tvStartDate.text =
                        String.format(context.getString(R.string.user_manager_label_start_date), it)
                }
                keyWrapper.keyInfo?.expireDate?.let {
                    tvExpireDate.text =
                        String.format(
                            context.getString(R.string.user_manager_label_expire_date),
                            it
                        )
                }
                // Each bind sets a new listener that captures this bind's position, replacing any
                // listener from an earlier bind of the same view.
                tvDelete.setOnClickListener {
                    callback.invoke(position)
                }
            }

            override fun getLayoutId(): Int {
                return R.layout.fragment_user_manager_invalidate_item
            }

            // The type is chosen by runtime class alone; position is not used.
            override fun matches(item: BaseKeyWrapper?, position: Int): Boolean =
                item is KeyWrapper
        })

        // The second item type handles BlueKeyWrapper items with the bluetooth key row layout.
        append(object : ItemType<BaseKeyWrapper> {
            override fun bind(holder: ItemHolder, blueKeyWrapper: BaseKeyWrapper, position: Int) {
                // As in the first type, this cast depends on matches routing only BlueKeyWrapper
                // items here.
                blueKeyWrapper as BlueKeyWrapper

                val tvTag: TextView = holder.getView(R.id.bluetooth_key_item_tv_id)
                val tvAuthUser: TextView = holder.getView(R.id.bluetooth_key_item_tv_auth)
                val tvStartDate: TextView = holder.getView(R.id.bluetooth_key_item_tv_start_time)
                val tvExpireDate: TextView = holder.getView(R.id.bluetooth_key_item_tv_end_time)
                val tvDelete: TextView = holder.getView(R.id.bluetooth_key_tv_take_back)
                tvTag.text =
                    String.format(
                        context.getString(R.string.bluetooth_key_item_id),
                        blueKeyWrapper.blueKeyInfo?.blueKeyId
                    )
                // Unlike the id line, here getString(id, arg) performs the substitution itself and
                // the result is passed to String.format.
                tvAuthUser.text =
                    String.format(
                        context.getString(
                            R.string.bluetooth_key_item_auth,
                            blueKeyWrapper.authUserInfo?.phoneNumber
                        )
                    )
                // Unlike the KeyWrapper type, null start and expire dates are not skipped; they
                // are passed to getString as they are.
                tvStartDate.text =
                    String.format(
                        context.getString(
                            R.string.bluetooth_key_item_start_time,
                            blueKeyWrapper.blueKeyInfo?.startDate
                        )
                    )
                tvExpireDate.text =
                    String.format(
                        context.getString(
                            R.string.bluetooth_key_item_end_time,
                            blueKeyWrapper.blueKeyInfo?.expireDate
                        )
                    )
                // Same position capture as the first type, so both row kinds report removal
                // through one callback.
                tvDelete.setOnClickListener {
                    callback.invoke(position)
                }
            }

            override fun matches(item: BaseKeyWrapper?, position: Int): Boolean =
                item is BlueKeyWrapper

            override fun getLayoutId(): Int = R.layout.activity_bluetooth_key_item


        })
    }

}
