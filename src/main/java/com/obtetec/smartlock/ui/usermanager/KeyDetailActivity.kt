/*
 * Shows one key held by another user and takes it back in three steps: the click calls
 * presenter.preTakeBack, onPreTakeBack asks the lock through the LockUtils singleton to delete
 * that user, and only after the lock answers does presenter.takeBack confirm with the server,
 * ending in onTakenBack. The loading dialog opened on click stays up through the whole chain.
 * Whichever step ends the chain closes it: a failure branch, onTakenBack or complete(). keyWrapper
 * and lockMac come from the intent and feed both the labels and every request.
 */
package com.obtetec.smartlock.ui.usermanager

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.presenter.KeyDetailPresenter
import app.presenter.contract.BindCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

/**
 * 他人的钥匙：显示持有人、授权人和有效期，可收回（服务器预收回 → 锁上删除用户 → 服务器确认收回）。
 */
class KeyDetailActivity : BaseMVPActivity<KeyDetailPresenter>(), BindCallback.Listener {

    /**
     * Read once in initData. It is null when the extra is missing; the labels then show empty text
     * and the requests carry null values.
     */
    private var keyWrapper: KeyWrapper? = null
    private var lockMac: String? = null

    override fun getContentId() = R.layout.activity_key_detail

    override fun bindPresenter() = KeyDetailPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        keyWrapper = intent.getSerializableExtra("INTENT_KEY_KEY_WRAPPER") as KeyWrapper?
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "钥匙详情"
        val owner = keyWrapper?.ownerUserInfo
        findViewById<TextView>(R.id.key_detail_tv_owner).text =
                "${owner?.userName ?: ""}（${UserBean.getTag(owner?.userType ?: 0)}）"
        findViewById<TextView>(R.id.key_detail_tv_phone).text = "手机号：${owner?.phoneNumber ?: ""}"
        findViewById<TextView>(R.id.key_detail_tv_auth).text =
                getString(R.string.user_manager_label_auth_user, keyWrapper?.authUserInfo?.phoneNumber ?: "")
        findViewById<TextView>(R.id.key_detail_tv_start).text =
                getString(R.string.user_manager_label_start_date, keyWrapper?.keyInfo?.startDate ?: "")
        findViewById<TextView>(R.id.key_detail_tv_expire).text =
                getString(R.string.user_manager_label_expire_date, keyWrapper?.keyInfo?.expireDate ?: "")
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.key_detail_btn_take_back).setOnClickListener {
            // A second command while the lock is still busy is refused here, so only one take-back
            // chain runs at a time.
            if (LockUtils.getInstance().isActive) {
                ToastUtils.showToast("指令未执行完，请稍候")
                return@setOnClickListener
            }
            showLoading("正在收回...")
            presenter.preTakeBack(params())
        }
    }

    /**
     * Built afresh for both server calls, so preTakeBack and takeBack send identical values. The
     * keys are filled from keyInfo as written: phoneNumber from authUserId and ownerPhoneNumber
     * from userId.
     */
    private fun params(): Map<String, Any?> = mapOf(
            "deviceId" to keyWrapper?.keyInfo?.lockId,
            "phoneNumber" to keyWrapper?.keyInfo?.authUserId,
            "ownerPhoneNumber" to keyWrapper?.keyInfo?.userId)

    /**
     * 服务器同意收回后，从锁上删除该用户，再请服务器确认。
     */
    override fun onPreTakeBack(response: ResponseBase<Any>) {
        if (response.code != 0) {
            dismissProgress()
            ToastUtils.showToast(response.message)
            return
        }
        val lock = LockBean()
        lock.lockId = keyWrapper?.keyInfo?.lockId
        lock.mac = lockMac
        lock.keyBean = keyWrapper?.keyInfo
        LockUtils.getInstance().deleteUser(lock) { code, _ ->
            if (code == 0 || code == 10) {
                presenter.takeBack(params())
            } else {
                dismissProgress()
                ToastUtils.showToast("收回钥匙失败，错误码$code")
            }
        }
    }

    override fun onTakenBack(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("收回成功")
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun complete() {
        dismissProgress()
    }

    /**
     * Calls shutdown on the shared LockUtils instance when the screen is destroyed, as the other
     * lock-writing screens here also do in onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        LockUtils.getInstance().shutdown()
    }
}
