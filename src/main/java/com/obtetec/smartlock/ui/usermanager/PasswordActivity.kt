/*
 * Lists the emergency passwords stored on one lock and lets the user add, edit, delete one, or
 * delete all of them. The lock MAC, KeyWrapper and user type come from the launching intent. Once
 * the widgets are bound, processLogic calls queryPassword, which reads the list from the lock
 * through LockUtils and fills the adapter. Adds and edits go to PasswordAddActivity and come back
 * through onActivityResult, which merges the returned bean into mPasswords. Deletes run on the
 * lock first, and only on code 0 do they update the list and tell the presenter.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog

import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.ResponseBase
import app.lock.presenter.PasswordPresenter
import app.presenter.contract.PasswordCallback
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.ui.key.PasswordAdapter

/**
 * MVP screen driven by PasswordPresenter; lock commands go straight to the LockUtils singleton,
 * and the presenter only records successful deletes.
 */
class PasswordActivity : BaseMVPActivity<PasswordPresenter>(), PasswordCallback.Listener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: PasswordAdapter
    private lateinit var mEmptyView: View
    private lateinit var mLoadingView: View
    private lateinit var mErrorView: View
    private lateinit var mTvDeleteAll: TextView
    private var lockMac: String? = null
    private var keyWrapper: KeyWrapper? = null
    /**
     * Local copy of the lock's list. It is null before a successful query and after delete-all,
     * and onActivityResult recreates it when a result arrives.
     */
    private var mPasswords: MutableList<PasswordBean>? = null
    /**
     * Defaults to 1 when the extra is absent; types 1 and 2 get the delete-all button.
     */
    private var userType: Int = 1

    override fun getContentId(): Int {
        return R.layout.activity_password
    }

    override fun bindPresenter(): PasswordPresenter {
        return PasswordPresenter()
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        lockMac = intent.getStringExtra(LOCK_MAC_EXTRA)
        // A missing extra leaves this null, so every lockId and keyId read from it below is null
        // too.
        keyWrapper = intent.getSerializableExtra(KEY_BEAN_EXTRA) as KeyWrapper?
        userType = intent.getIntExtra(USER_TYPE_EXTRA, 1)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_actionbar_right).setOnClickListener {
            // Adding, deleting all and querying first check that no LockUtils command is running,
            // and show a wait toast instead of starting a second one.
            if (!LockUtils.getInstance().isActive) {
                val intent = Intent(this, PasswordAddActivity::class.java)
                intent.putExtra(KEY_BEAN_EXTRA, keyWrapper)
                intent.putExtra(LOCK_MAC_EXTRA, lockMac)
                // Next number is the highest existing pwdNo read as unsigned, plus one. Numbers 1
                // and 3 give 4, and an empty or null list gives 1. The 0xff mask makes byte -128
                // count as 128, so the next number is 129 rather than -127.
                intent.putExtra(PWD_NO_EXTRA, ((mPasswords?.maxOfOrNull { it.pwdNo.toInt() and 0xff } ?: 0) + 1).toByte())
                startActivityForResult(intent, REQUEST_CODE_ADD)
            } else {
                ToastUtils.showToast("指令未执行完，请稍候")
            }
        }

        // Pull-to-refresh reads the list from the lock again instead of using the local copy.
        mSwipeRefreshLayout.setOnRefreshListener {
            queryPassword()
        }
        mTvDeleteAll.setOnClickListener {
            if (!LockUtils.getInstance().isActive) {
                // Delete-all needs explicit confirmation before anything is sent to the lock.
                MaterialDialog(this).title(text = "温馨提示")
                        .message(R.string.lock_password_delete_all_dialog_tip)
                        .positiveButton(R.string.sure) {
                            deleteAllPassword()
                        }
                        .negativeButton(R.string.cancel) { }
                        .show()
            } else {
                ToastUtils.showToast("指令未执行完，请稍候")
            }
        }
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "应急密码"
        findViewById<ImageView>(R.id.iv_actionbar_right).setImageResource(R.drawable.ic_add_black_24dp)
        findViewById<ImageView>(R.id.iv_actionbar_right).visibility = View.VISIBLE
        mSwipeRefreshLayout = findViewById(R.id.password_swipe_refresh)

        mRecyclerView = findViewById(R.id.password_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // option 0 edits the password, option 1 deletes it
        mAdapter = PasswordAdapter { option, passwordBean ->
            when (option) {
                0 -> {
                    val intent = Intent(this, PasswordAddActivity::class.java)
                    intent.putExtra(KEY_BEAN_EXTRA, keyWrapper)
                    intent.putExtra(LOCK_MAC_EXTRA, lockMac)
                    // Sets the lock id and the owner's phone number as userId on the bean before
                    // it goes to the edit screen.
                    passwordBean.lockId = keyWrapper?.keyInfo?.lockId
                    passwordBean.userId = keyWrapper?.ownerUserInfo?.phoneNumber
                    intent.putExtra(PASSWORD_EXTRA, passwordBean)
                    startActivityForResult(intent, REQUEST_CODE_ADD)
                }
                1 -> {
                    MaterialDialog(this).title(text = "温馨提示")
                            .message(R.string.lock_password_delete_dialog_tip)
                            .positiveButton(R.string.sure) {
                                deletePassword(passwordBean)
                            }
                            .negativeButton(R.string.cancel) { }
                            .show()
                }
            }
        }
        mRecyclerView.adapter = mAdapter
        mLoadingView = findViewById(R.id.view_loading)
        mEmptyView = findViewById(R.id.view_empty)
        mErrorView = findViewById(R.id.view_error)
        mTvDeleteAll = findViewById(R.id.password_tv_delete_all)
        // Other user types leave the button at whatever visibility the layout gives it.
        when (userType) {
            1, 2 -> {
                mTvDeleteAll.visibility = View.VISIBLE
            }
        }
    }

    override fun processLogic() {
        super.processLogic()
        queryPassword()
    }

    override fun complete() {
        TODO("not implemented")
    }

    override fun showError() {
        TODO("not implemented")
    }

    override fun onPasswordSaved(result: ResponseBase<Any>) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both add and edit return under REQUEST_CODE_ADD; a cancelled screen or a result without
        // a bean leaves the list as it was.
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            val passwordBean: PasswordBean? = data?.getSerializableExtra(RESULT_PASSWORD_EXTRA) as PasswordBean?
            if (null != passwordBean) {
                if (mPasswords == null) {
                    mPasswords = mutableListOf()
                }
                mEmptyView.visibility = View.GONE
                mErrorView.visibility = View.GONE
                // An edit replaces the password of the same number, an add is appended.
                mPasswords?.removeAll { it.pwdNo == passwordBean.pwdNo }
                mPasswords?.add(passwordBean)
                // Edited entries end up at the end of the list, because the old entry is removed
                // and the new one is appended.
                mAdapter.replaceAll(mPasswords)
            }
        }
    }

    /**
     * Unlike deletePassword, this sends a fresh KeyBean holding only the keyId, with "Delete All"
     * as its userId, not the full keyInfo.
     */
    private fun deleteAllPassword() {
        val lockBean = LockBean()
        lockBean.lockId = keyWrapper?.keyInfo?.lockId
        lockBean.keyBean = KeyBean().apply {
            keyId = keyWrapper?.keyInfo?.keyId
        }
        lockBean.keyBean?.userId = "Delete All"
        lockBean.mac = lockMac
        // password number 0xff addresses every password on the lock
        lockBean.passwordBean = PasswordBean().apply {
            pwdNo = 0xff.toByte()
        }
        showLoading("正在删除...")
        // The server is told only after the lock reports success, so a failed lock command leaves
        // both the list and the server record untouched.
        LockUtils.getInstance().deletePassword(lockBean) { code, _ ->
            dismissProgress()
            if (code == 0) {
                ToastUtils.showToast("删除成功")
                mEmptyView.visibility = View.VISIBLE
                mPasswords = null
                mAdapter.replaceAll(mPasswords)
                // pwdNo goes to the presenter here as the Int 255, whereas single deletes send the
                // Byte taken from the bean.
                presenter.deletePassword(mapOf("deviceId" to lockBean.lockId, "keyId" to keyWrapper?.keyInfo?.keyId, "pwdNo" to 0xff))
            } else {
                ToastUtils.showToast("删除失败，错误码$code")
            }
        }
    }

    /**
     * Deletes one password on the lock, then removes it from the screen and reports it to the
     * presenter.
     */
    private fun deletePassword(passwordBean: PasswordBean) {
        val lockBean = LockBean()
        lockBean.lockId = keyWrapper?.keyInfo?.lockId
        lockBean.keyBean = keyWrapper?.keyInfo
        lockBean.mac = lockMac
        // Only the number: with its text or use count the lock would set the password again.
        lockBean.passwordBean = PasswordBean().apply { pwdNo = passwordBean.pwdNo }
        showLoading("正在删除...")
        LockUtils.getInstance().deletePassword(lockBean) { code, _ ->
            dismissProgress()
            if (code == 0) {
                ToastUtils.showToast("删除成功")
                // The bean from the adapter is removed from both the adapter and the local copy.
                // When that empties the adapter, the empty view is shown.
                mAdapter.remove(passwordBean)
                mPasswords?.remove(passwordBean)
                if (mAdapter.size == 0) mEmptyView.visibility = View.VISIBLE
                presenter.deletePassword(mapOf(
                        "deviceId" to lockBean.lockId,
                        "keyId" to lockBean.keyBean?.keyId,
                        "pwdNo" to passwordBean.pwdNo
                ))
            } else {
                ToastUtils.showToast("删除失败，错误码$code")
            }
        }
    }

    /**
     * Reads the password list from the lock. While another command is busy it only stops the
     * loading and refresh indicators.
     */
    private fun queryPassword() {
        if (!LockUtils.getInstance().isActive) {
            val lockBean = LockBean()
            lockBean.lockId = keyWrapper?.keyInfo?.lockId
            lockBean.keyBean = keyWrapper?.keyInfo
            lockBean.mac = lockMac
            LockUtils.getInstance().queryPassword(lockBean) { code, lockBean ->
                mLoadingView.visibility = View.GONE
                mEmptyView.visibility = View.GONE
                mErrorView.visibility = View.GONE
                mSwipeRefreshLayout.isRefreshing = false
                if (code == 0) {
                    // toMutableList makes a separate list, so later adds and removes here do not
                    // touch the list inside the returned LockBean.
                    mPasswords = lockBean?.passwordBeanList?.toMutableList()
                    if (mPasswords != null) {
                        if (mPasswords?.size != 0) {
                            mEmptyView.visibility = View.GONE
                        } else {
                            mEmptyView.visibility = View.VISIBLE
                        }
                    } else {
                        // A null list from the lock is shown the same way as an empty one.
                        mEmptyView.visibility = View.VISIBLE
                    }
                    mAdapter.replaceAll(mPasswords)
                } else {
                    // On a nonzero code the previous adapter contents stay behind the error view.
                    mErrorView.visibility = View.VISIBLE
                }
            }
        } else {
            mLoadingView.visibility = View.GONE
            mSwipeRefreshLayout.isRefreshing = false
            ToastUtils.showToast("指令未执行完，请稍候")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared LockUtils instance is shut down whenever this screen is destroyed.
        LockUtils.getInstance().shutdown()
    }

    /**
     * These extra keys are shared with PasswordAddActivity, which reads the lock, key, password
     * and number under these names and returns the saved bean under RESULT_PASSWORD_EXTRA.
     */
    companion object {
        const val KEY_BEAN_EXTRA = "INTENT_KEY_KEY_BEAN"
        const val PASSWORD_EXTRA = "INTENT_KEY_PASSWORD"
        const val LOCK_MAC_EXTRA = "INTENT_KEY_LOCK_MAC"
        const val USER_TYPE_EXTRA = "INTENT_KEY_USER_TYPE"
        const val PWD_NO_EXTRA = "INTENT_KEY_PWD_NO"

        const val RESULT_PASSWORD_EXTRA = "RESULT_CODE_PASSWORD"

        const val REQUEST_CODE_ADD = 0x100
    }
}
