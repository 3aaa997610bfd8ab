/*
 * Hub for one lock. It shows three key pages supplied by KeyPagerAdapter under tabs, and a popup
 * menu behind the "+" button that opens four other screens. The lock id, MAC and user type are
 * read once in initData. They are passed both to the pager and to every screen the menu opens.
 */
package com.obtetec.smartlock.ui.usermanager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.lock.ui.key.KeyPagerAdapter
import app.popup.PopupMenu
import com.google.android.material.tabs.TabLayout
import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.R

/**
 * 用户管理：一把锁的可用钥匙、蓝扣钥匙、失效钥匙三页；右上角“+”打开分享钥匙、添加蓝扣、代理人、办理入住。
 */
class UserManagerActivity : BaseActivity() {

    private var lockId: String? = null
    private var lockMac: String? = null
    private var userType: Int = 1
    /**
     * Assigned in initClick before the "+" listener is attached, so a click on "+" always finds it
     * set.
     */
    private lateinit var menu: PopupMenu

    override fun getContentId() = R.layout.activity_user_manager

    override fun initData(savedInstanceState: Bundle?) {
        lockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
        userType = intent.getIntExtra("INTENT_KEY_USER_TYPE", 1)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "用户管理"
        findViewById<ImageView>(R.id.iv_actionbar_right).setImageResource(R.drawable.ic_add_black_24dp)
        findViewById<ImageView>(R.id.iv_actionbar_right).visibility = View.VISIBLE
        val viewPager = findViewById<ViewPager>(R.id.user_manager_view_pager)
        viewPager.adapter = KeyPagerAdapter(supportFragmentManager, lockId, lockMac, userType)
        // setupWithViewPager builds one tab per page and takes the tab titles from the pager
        // adapter.
        findViewById<TabLayout>(R.id.user_manager_tab_layout).setupWithViewPager(viewPager)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        menu = PopupMenu(this, listOf(
                PopupMenu.MenuItem(R.drawable.ico_share, "分享钥匙"),
                PopupMenu.MenuItem(R.drawable.ico_bluetooth_key, "添加蓝扣"),
                PopupMenu.MenuItem(R.drawable.ico_helper, "代理人"),
                PopupMenu.MenuItem(R.drawable.ico_my_lock, "办理入住"))) { text ->
            menu.dismiss()
            // Menu items are told apart by their label text. Any label not matched above,
            // including "办理入住", opens SelectLockActivity.
            val target = when (text) {
                "分享钥匙" -> AddKeyActivity::class.java
                "添加蓝扣" -> AddBluetoothKeyActivity::class.java
                "代理人" -> RoomProxyActivity::class.java
                else -> SelectLockActivity::class.java
            }
            val intent = Intent(this, target)
            // Every target gets the same three extras and reads only what it needs. For example,
            // RoomProxyActivity reads only the lock id.
            intent.putExtra("INTENT_KEY_LOCK_ID", lockId)
            intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
            intent.putExtra("INTENT_KEY_USER_TYPE", userType)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.iv_actionbar_right).setOnClickListener {
            menu.showAsDropDown(it, 0, 0)
        }
    }

    /**
     * Public wrappers that let code holding this activity open and close the base class loading
     * dialog. hideLoadingDialog and dismissLoading both just call dismissProgress.
     */
    fun showLoadingDialog(message: String) {
        showLoading(message)
    }

    fun hideLoadingDialog() {
        dismissProgress()
    }

    fun dismissLoading() {
        dismissProgress()
    }
}
