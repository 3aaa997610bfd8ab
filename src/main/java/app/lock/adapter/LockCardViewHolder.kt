/*
 * Binds a lock card with a title, a battery level and five tap targets. Tapping the open-lock area
 * hands that layout and the lock to the adapter's callback. The refresh icon clears the lock's
 * cached user and its LockCache entry, shows a toast and posts a BlankEvent on RxBus. The
 * settings, user-manager and record areas each start an activity from App.getAppContext() and pass
 * lock data as extras. Listeners are rebuilt on every bind and each holds the bean it was bound
 * with, so a reused view acts on the lock it now shows.
 */
package app.lock.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.lock.LockUtils
import app.lock.RxBus
import app.lock.ToastUtils
import app.data.local.LockCache
import app.model.event.BlankEvent
import app.ui.adapter.BaseItemHolder
import com.obtetec.smartlock.App
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.UserBean
import com.obtetec.smartlock.ui.lock.LockRecordActivity
import com.obtetec.smartlock.ui.lock.LockSettingActivity
import com.obtetec.smartlock.ui.usermanager.UserManagerActivity
import com.obtetec.smartlock.widget.BatteryView

class LockCardViewHolder(
    private val callback: (RelativeLayout, LockBean) -> Unit
) : BaseItemHolder<LockBean>() {

    private lateinit var mTvTitle: TextView
    private lateinit var mRlOpenLock: RelativeLayout
    private lateinit var mLlUserManage: LinearLayout
    private lateinit var mLlOpenLockRecord: LinearLayout
    private lateinit var mLlSetUp: LinearLayout
    private lateinit var mBatteryView: BatteryView
    private lateinit var mTvPower: TextView
    private lateinit var mIvRefresh: ImageView

    override fun onViewCreated() {
        mTvTitle = findById(R.id.tv_lock_title)
        mRlOpenLock = findById(R.id.rl_open_lock)
        mLlUserManage = findById(R.id.home_ll_user_manager)
        mLlOpenLockRecord = findById(R.id.home_ll_open_lock_record)
        mLlSetUp = findById(R.id.home_ll_set_up)
        mBatteryView = findById(R.id.battery_view)
        mTvPower = findById(R.id.tv_lock_power)
        mIvRefresh = findById(R.id.iv_lock_refresh)
    }

    override fun bind(data: LockBean, position: Int) {
        // The tag comes from UserBean.getTag for this lock's user type and follows the room name
        // after a space.
        mTvTitle.text = data.roomName + " " + UserBean.getTag(data.userType)
        mRlOpenLock.setOnClickListener {
            callback(mRlOpenLock, data)
        }
        // Power stays 0 when electricity is null or empty; otherwise the string is parsed, so "85"
        // shows 85%, and a non-numeric value makes toInt throw NumberFormatException.
        var power: Int? = 0
        if (!TextUtils.isEmpty(data.electricity)) {
            power = data.electricity?.toInt()
        }

        mBatteryView.setPower(power)
        mTvPower.text = "$power%"

        mIvRefresh.setOnClickListener(RefreshClickListener(data))
        mLlSetUp.setOnClickListener(LockSettingClickListener(data))
        mLlUserManage.setOnClickListener(UserManageClickListener(data))
        mLlOpenLockRecord.setOnClickListener(OpenRecordClickListener(data))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lock_item
    }

    private class RefreshClickListener(private val bean: LockBean) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clears the cached user for this lock and key (the key id is null when there is no
            // key bean), then the lock's cache entry, before notifying subscribers with a
            // BlankEvent.
            LockUtils.getInstance().removeCachedUser(bean.lockId, bean.keyBean?.keyId)
            LockCache.getInstance().invalidate(bean.lockId)
            ToastUtils.showToast("刷新成功")
            RxBus.getInstance().post(BlankEvent())
        }
    }

    private class UserManageClickListener(private val bean: LockBean) : View.OnClickListener {
        override fun onClick(v: View?) {
            val toUserManagerIntent = Intent(App.getAppContext(), UserManagerActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity; the other two navigation listeners set the same flag.
            toUserManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            toUserManagerIntent.putExtra("INTENT_KEY_LOCK_ID", bean.lockId)
            toUserManagerIntent.putExtra("INTENT_KEY_LOCK_MAC", bean.mac)
            toUserManagerIntent.putExtra("INTENT_KEY_USER_TYPE", bean.userType)
            App.getAppContext().startActivity(toUserManagerIntent)
        }
    }

    private class LockSettingClickListener(private val bean: LockBean) : View.OnClickListener {
        override fun onClick(v: View?) {
            val settingIntent = Intent(App.getAppContext(), LockSettingActivity::class.java)
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The whole LockBean goes as a single extra, unlike the other listeners, which pass
            // the lock id and related fields separately.
            settingIntent.putExtra("INTENT_LOCK_KEY", bean)
            App.getAppContext().startActivity(settingIntent)
        }
    }

    private class OpenRecordClickListener(private val bean: LockBean) : View.OnClickListener {
        override fun onClick(v: View?) {
            val recordIntent = Intent(App.getAppContext(), LockRecordActivity::class.java)
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            recordIntent.putExtra("INTENT_KEY_LOCK_ID", bean.lockId)
            App.getAppContext().startActivity(recordIntent)
        }
    }
}
