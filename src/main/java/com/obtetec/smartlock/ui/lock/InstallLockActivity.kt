/*
 * Shows the lock-installation menu and sends each entry to its screen: Bluetooth search opens
 * BluetoothSearchActivity, the scan entry does nothing, and a test entry is shown only to users
 * whose userType is 2. For the test entry, the saved test locks in AppPrefs decide the path. A
 * non-empty saved list lets the user choose between reusing it in LockTestActivity2 and picking
 * again in BluetoothSearchTestActivity, and otherwise the selection screen opens directly.
 */
package com.obtetec.smartlock.ui.lock

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.obtetec.base.BaseActivity
import com.obtetec.smartlock.R
import app.lock.AppPrefs
import app.lock.UserSession
import java.io.Serializable

class InstallLockActivity : BaseActivity() {
    override fun initData() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.install_lock_bluetooth_search).setOnClickListener {
            startActivity(Intent(this, BluetoothSearchActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.install_lock_scan).setOnClickListener(ScanClickListener)
        findViewById<RelativeLayout>(R.id.install_lock_bluetooth_search_test).setOnClickListener{
            // A null and an empty saved list are treated alike and go straight to selection.
            val selectedLocks = AppPrefs.getTestOpenLocks()
            if (selectedLocks != null && selectedLocks.isNotEmpty()) {
                val dialog = MaterialDialog(this)
                // which is the index into the two items listed here, so 0 reuses the saved locks
                // and 1 starts a new selection.
                dialog.listItems(items = listOf("使用已有记录", "重新选择"),
                    selection = { _: MaterialDialog, which: Int, _: CharSequence ->
                        when (which) {
                            // 直接测试
                            0 -> {
                                val intent = Intent(this, LockTestActivity2::class.java)
                                // The saved list travels under the SELECTED_LOCKS_FOR_TEST key,
                                // which the receiving screen has to read.
                                intent.putExtra("SELECTED_LOCKS_FOR_TEST", selectedLocks as Serializable)
                                startActivity(intent)
                            }
                            // 选择需要测试的门锁
                            1 -> {
                                startActivity(Intent(this, BluetoothSearchTestActivity::class.java))
                            }
                        }
                    })
                dialog.show()
            } else {
                val intent = Intent(this, BluetoothSearchTestActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "门锁安装"
        val userBean = UserSession.getInstance().userInfo
        // With no user info, or any userType other than 2, the test entry stays hidden.
        if (userBean != null && userBean.userType == 2) {
            findViewById<RelativeLayout>(R.id.install_lock_bluetooth_search_test).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.install_lock_bluetooth_search_test).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_install_lock
    }
    /**
     * A stateless singleton, so the one instance can serve as the scan entry's click listener.
     */
    private object ScanClickListener: View.OnClickListener {
        override fun onClick(view: View?) {
            // 暂无操作
        }
    }

}
