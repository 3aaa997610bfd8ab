/*
 * Shows the current user's own key for one lock and drives two lock-and-server chains, plus
 * navigation to the password and card screens. Setting up runs preSetup, then onPreSetup writes
 * the user to the lock with addUser, then setup tells the server. Returning runs preReturnKey,
 * then onPreReturnKey deletes the user from the lock, then returnKey, ending in onKeyReturned.
 * Each chain keeps the loading dialog open until a failure branch, the final callback or
 * complete() closes it. All state comes from the intent in initData and is only read afterwards.
 */
package com.obtetec.smartlock.ui.usermanager

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.MyKeysPresenter
import app.presenter.contract.AuthCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

/**
 * 我的钥匙：有效期与钥匙数量；设置钥匙（写入门锁）、应急密码、门禁卡、归还钥匙。
 */
class MyKeysActivity : BaseMVPActivity<MyKeysPresenter>(), AuthCallback.Listener {

    private var keyWrapper: KeyWrapper? = null
    private var lockMac: String? = null
    /**
     * Defaults to 1 when the extra is absent. On this screen it is only passed on to
     * PasswordActivity.
     */
    private var userType: Int = 1
    /**
     * Read as a boxed Int through getSerializableExtra, so both counts are null when absent.
     * initWidget then shows 0 for each, e.g. "有效钥匙 0 把，共 0 把".
     */
    private var keyCount: Int? = null
    private var totalCount: Int? = null

    override fun getContentId() = R.layout.activity_my_keys

    override fun bindPresenter() = MyKeysPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        keyWrapper = intent.getSerializableExtra("INTENT_KEY_KEY_WRAPPER") as KeyWrapper?
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
        userType = intent.getIntExtra("INTENT_KEY_USER_TYPE", 1)
        keyCount = intent.getSerializableExtra("INTENT_KEY_KEY_COUNT") as Int?
        totalCount = intent.getSerializableExtra("INTENT_KEY_TOTAL_COUNT") as Int?
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "我的钥匙"
        val owner = keyWrapper?.ownerUserInfo
        findViewById<TextView>(R.id.my_keys_tv_owner).text =
                "${owner?.userName ?: ""}（${UserBean.getTag(owner?.userType ?: 0)}）"
        findViewById<TextView>(R.id.my_keys_tv_date).text =
                "有效期：${keyWrapper?.keyInfo?.startDate ?: ""} 至 ${keyWrapper?.keyInfo?.expireDate ?: ""}"
        findViewById<TextView>(R.id.my_keys_tv_count).text = "有效钥匙 ${keyCount ?: 0} 把，共 ${totalCount ?: 0} 把"
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.my_keys_tv_setup).setOnClickListener {
            // checkIdle shows the busy toast itself, so a click while the lock is busy does
            // nothing else.
            if (checkIdle()) {
                showLoading("正在设置...")
                presenter.preSetup(params())
            }
        }
        findViewById<TextView>(R.id.my_keys_tv_password).setOnClickListener {
            // The password screen receives the key, MAC and user type under PasswordActivity's own
            // extra names. The card screen below gets the plain INTENT_KEY_* names that
            // RFEditActivity also reads.
            val intent = Intent(this, PasswordActivity::class.java)
            intent.putExtra(PasswordActivity.KEY_BEAN_EXTRA, keyWrapper)
            intent.putExtra(PasswordActivity.LOCK_MAC_EXTRA, lockMac)
            intent.putExtra(PasswordActivity.USER_TYPE_EXTRA, userType)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.my_keys_tv_rf).setOnClickListener {
            val intent = Intent(this, RFListActivity::class.java)
            intent.putExtra("INTENT_KEY_KEY_WRAPPER", keyWrapper)
            intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.my_keys_tv_return).setOnClickListener {
            if (checkIdle()) {
                showLoading("正在归还...")
                presenter.preReturnKey(params())
            }
        }
    }

    private fun checkIdle(): Boolean {
        if (LockUtils.getInstance().isActive) {
            ToastUtils.showToast("指令未执行完，请稍候")
            return false
        }
        return true
    }

    /**
     * Here the owner phone is the signed-in user's phone from UserSession, not a value from the
     * key. The same map goes to both server steps of each chain.
     */
    private fun params(): Map<String, Any?> = mapOf(
            "deviceId" to keyWrapper?.keyInfo?.lockId,
            "ownerPhoneNumber" to UserSession.getInstance().phone)

    /**
     * Returns a new LockBean on every call, holding the lock id, MAC and key info that the
     * LockUtils commands are given to reach the lock.
     */
    private fun lock(): LockBean {
        val lock = LockBean()
        lock.lockId = keyWrapper?.keyInfo?.lockId
        lock.mac = lockMac
        lock.keyBean = keyWrapper?.keyInfo
        return lock
    }

    /**
     * 服务器认可这把钥匙后，把它写入门锁，再告诉服务器已设置。
     */
    override fun onPreSetup(response: ResponseBase<Any>) {
        if (response.code != 0) {
            dismissProgress()
            ToastUtils.showToast(response.message)
            return
        }
        LockUtils.getInstance().addUser(lock()) { code, _ ->
            if (code == 0) {
                presenter.setup(params())
            } else {
                dismissProgress()
                ToastUtils.showToast("设置失败，错误码$code")
            }
        }
    }

    override fun onSetup(response: ResponseBase<Any>) {
        dismissProgress()
        // The dialog closes either way and there is no finish here, so the screen stays open after
        // setup.
        ToastUtils.showToast(if (response.code == 0) "设置成功" else response.message)
    }

    /**
     * 服务器同意归还后，从门锁删除这把钥匙，再请服务器收回。
     */
    override fun onPreReturnKey(response: ResponseBase<Any>) {
        if (response.code != 0) {
            dismissProgress()
            ToastUtils.showToast(response.message)
            return
        }
        LockUtils.getInstance().deleteUser(lock()) { code, _ ->
            if (code == 0 || code == 10) {
                presenter.returnKey(params())
            } else {
                dismissProgress()
                ToastUtils.showToast("归还失败，错误码$code")
            }
        }
    }

    override fun onKeyReturned(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("归还成功")
            // After a successful return the key no longer belongs to this user, so the screen
            // closes instead of showing it.
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun complete() {
        dismissProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        LockUtils.getInstance().shutdown()
    }
}
