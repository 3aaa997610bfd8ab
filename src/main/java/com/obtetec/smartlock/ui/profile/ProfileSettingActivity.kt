/*
 * Settings screen for the signed-in user. initWidget sets the title, and initClick wires the back
 * icon, a change-password row that opens ProfileChangePasswordActivity, a change-phone row, and a
 * logout action.
 */
package com.obtetec.smartlock.ui.profile

import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.App
import com.obtetec.smartlock.R
import app.data.local.LockCache
import app.lock.UserSession

class ProfileSettingActivity : BaseActivity() {
    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        // 修改密码
        findViewById<RelativeLayout>(R.id.profile_ll_change_password).setOnClickListener {
            startActivity(Intent(this, ProfileChangePasswordActivity::class.java))
        }
        // 修改手机号（点击暂无操作）
        findViewById<RelativeLayout>(R.id.profile_ll_change_phone).setOnClickListener {
        }

        // Logout clears the user session first and then the lock cache's user data, and only after
        // that relaunches the app.
        findViewById<TextView>(R.id.profile_tv_logout).setOnClickListener {
            UserSession.getInstance().clearUser()
            LockCache.LockDatabaseHolder.getInstance().clearUserData()
            // Asks the package manager for this package's launcher intent, which can be null, so
            // the flag is added through a safe call.
            val intent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            // Runs after startActivity, so the relaunch is already requested before the open
            // activities are finished.
            App.finishAll()
        }
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "设置"
    }

    override fun getContentId() = R.layout.activity_profile_setting


}
