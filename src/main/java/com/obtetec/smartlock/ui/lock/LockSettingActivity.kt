/*
 * Lets the user change two settings for the lock passed in the intent. The switches first show the
 * values cached in AppPrefs for the session phone. processLogic then asks for the server profile,
 * and onProfile overwrites the switches and the cache. The share switch goes straight to the
 * presenter. The mute switch must first be written to the lock through LockUtils.setMute, and it
 * is saved to the server only when the lock answers 0. onShareSaved and onMuteSaved cache the new
 * value on success, or toggle the switch back on failure.
 */
package com.obtetec.smartlock.ui.lock

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.lock.AppPrefs
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.LockSettingPresenter
import app.presenter.contract.LockProfileCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockProfileBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 门锁设置：分享开门记录、静音（先设到锁上，再保存到服务器）
 */
class LockSettingActivity : BaseMVPActivity<LockSettingPresenter>(), LockProfileCallback.Listener {

    /**
     * Null when the intent has no lock. A share click then sends a null deviceId, and a mute click
     * returns without doing anything.
     */
    private var mLock: LockBean? = null
    private lateinit var mShareSwitch: SwitchCompat
    private lateinit var mMuteSwitch: SwitchCompat

    override fun getContentId() = R.layout.activity_lock_setting

    override fun bindPresenter() = LockSettingPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        mLock = intent.getSerializableExtra("INTENT_LOCK_KEY") as LockBean?
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "设置"
        mShareSwitch = findViewById(R.id.lock_setting_switch_share)
        mMuteSwitch = findViewById(R.id.lock_setting_switch_mute)
        // 服务器的设置回来之前先显示上次保存的状态
        mShareSwitch.isChecked = AppPrefs.getShareRecordState(UserSession.getInstance().phone) == 1
        mMuteSwitch.isChecked = AppPrefs.getMuteState(UserSession.getInstance().phone) == 1
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        // A click has already flipped the switch; the handlers flip it back when saving fails.
        mShareSwitch.setOnClickListener {
            showLoading("正在保存...")
            presenter.shareOpenDoorRecord(mapOf("deviceId" to mLock?.lockId, "isShare" to state(mShareSwitch)))
        }
        mMuteSwitch.setOnClickListener {
            val lock = mLock ?: return@setOnClickListener
            showLoading("正在连接...")
            // The click has already flipped the switch, so the new value is converted to 1 or 0
            // and stored on the bean that is handed to setMute.
            lock.muteFlag = state(mMuteSwitch).toByte()
            LockUtils.getInstance().setMute(lock) { code, _ ->
                if (code == 0) {
                    // Reached only when the lock reports 0. The server result arrives in
                    // onMuteSaved, which also dismisses the progress.
                    presenter.setLockIsMute(mapOf("deviceId" to lock.lockId, "isQuiet" to state(mMuteSwitch)))
                } else {
                    dismissProgress()
                    // Puts the switch back to its state before the click, because the lock did not
                    // take the change and nothing is sent to the server.
                    mMuteSwitch.toggle()
                    ToastUtils.showToast("门锁静音设置失败")
                }
            }
        }
        findViewById<View>(R.id.lock_setting_rl_lock_info).setOnClickListener {
            val intent = Intent(this, LockInfoActivity::class.java)
            intent.putExtra("INTENT_LOCK_KEY", mLock)
            startActivity(intent)
        }
    }

    override fun processLogic() {
        // The answer arrives in onProfile. Until then the switches show the cached values set in
        // initWidget.
        presenter.isShareOpenDoorRecord(mLock?.lockId, UserSession.getInstance().phone)
    }

    /**
     * Uses the same 1/0 encoding that the prefs and the profile fields are compared against with
     * == 1.
     */
    private fun state(switch: SwitchCompat) = if (switch.isChecked) 1 else 0

    override fun onProfile(response: ResponseBase<LockProfileBean>) {
        val profile = response.data
        // Both a 0 code and non-null data are required. Otherwise the switches keep the cached
        // values and the server message is shown.
        if (response.code == 0 && profile != null) {
            mShareSwitch.isChecked = profile.isShare == 1
            mMuteSwitch.isChecked = profile.isQuiet == 1
            // Caching here means the next visit starts from the server's last known values instead
            // of stale ones.
            AppPrefs.setShareRecordState(UserSession.getInstance().phone, profile.isShare)
            AppPrefs.setMuteState(UserSession.getInstance().phone, profile.isQuiet)
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    // 分享开门记录的保存结果
    override fun onShareSaved(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            // By now the switch already holds the value the user clicked, so this caches the value
            // the server just accepted.
            AppPrefs.setShareRecordState(UserSession.getInstance().phone, state(mShareSwitch))
            ToastUtils.showToast("设置成功")
        } else {
            mShareSwitch.toggle()
            ToastUtils.showToast("设置失败," + response.message)
        }
    }

    // 静音的保存结果
    override fun onMuteSaved(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            AppPrefs.setMuteState(UserSession.getInstance().phone, state(mMuteSwitch))
            ToastUtils.showToast("设置成功")
        } else {
            mMuteSwitch.toggle()
            ToastUtils.showToast("设置失败," + response.message)
        }
    }

    /**
     * Closes any progress dialog when a request ends without one of the result callbacks above.
     */
    override fun complete() {
        dismissProgress()
    }
}
