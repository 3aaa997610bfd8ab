/*
 * Edits one emergency password. The form is validated, the password is written to the lock with
 * LockUtils.addPassword, and only on lock code 0 is it saved to the server through
 * PasswordPresenter. onPasswordSaved then hands the new PasswordBean back to the list screen via
 * setResult. The password field holds the incoming password in edit mode and, after a click, the
 * bean being saved, so the result always carries what was just written to the lock.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lock.DateUtils
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.presenter.PasswordPresenter
import app.presenter.contract.PasswordCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 新增或修改一个应急密码：先写入门锁，再保存到服务器，成功后把密码交回列表页。
 */
class PasswordAddActivity : BaseMVPActivity<PasswordPresenter>(), PasswordCallback.Listener {

    private var keyWrapper: KeyWrapper? = null
    private var lockMac: String? = null
    private var password: PasswordBean? = null
    /**
     * Slot number on the lock. It falls back to 1 when neither the incoming password nor the
     * PWD_NO extra supplies one.
     */
    private var pwdNo: Byte = 1

    private lateinit var mEtPassword: EditText
    private lateinit var mEtUseCount: EditText
    private lateinit var mEtStartTime: EditText
    private lateinit var mEtEndTime: EditText

    override fun getContentId() = R.layout.activity_password_add

    override fun bindPresenter() = PasswordPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        keyWrapper = intent.getSerializableExtra(PasswordActivity.KEY_BEAN_EXTRA) as KeyWrapper?
        lockMac = intent.getStringExtra(PasswordActivity.LOCK_MAC_EXTRA)
        // 修改时带着原密码，新增时带着列表页选好的编号
        password = intent.getSerializableExtra(PasswordActivity.PASSWORD_EXTRA) as PasswordBean?
        pwdNo = password?.pwdNo ?: intent.getByteExtra(PasswordActivity.PWD_NO_EXTRA, 1)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = if (password == null) "新增应急密码" else "修改应急密码"
        mEtPassword = findViewById(R.id.password_add_et_password)
        mEtUseCount = findViewById(R.id.password_add_et_use_count)
        mEtStartTime = findViewById(R.id.password_add_et_start_time)
        mEtEndTime = findViewById(R.id.password_add_et_end_time)
        val now = System.currentTimeMillis()
        // Prefilled with the remaining uses of the edited password, or 255 for a new one.
        mEtUseCount.setText((password?.useCountRemain?.toInt() ?: 0xff).toString())
        mEtStartTime.setText(DateUtils.formatTime(now))
        // One year ahead: 365L × 24 × 3600 × 1000 = 31,536,000,000 ms. The L keeps the product in
        // Long, since an Int cannot hold that value.
        mEtEndTime.setText(DateUtils.formatTime(now + 365L * 24 * 3600 * 1000))
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.password_add_btn_sure).setOnClickListener {
            val pwd = mEtPassword.text.toString().trim()
            // Checks run in this order: empty password, then unparseable times, then busy lock.
            // Any failure stops before anything is sent to the lock or the server.
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast("密码不能为空")
                return@setOnClickListener
            }
            val startTime = mEtStartTime.text.toString().trim()
            val endTime = mEtEndTime.text.toString().trim()
            // Both strings must parse. A throw on either makes the runCatching result a failure,
            // and the format hint is shown.
            if (runCatching { DateUtils.parseDateTime(startTime); DateUtils.parseDateTime(endTime) }.isFailure) {
                ToastUtils.showToast("时间格式应为 yyyy-MM-dd HH:mm:ss")
                return@setOnClickListener
            }
            if (LockUtils.getInstance().isActive) {
                ToastUtils.showToast("指令未执行完，请稍候")
                return@setOnClickListener
            }
            val bean = PasswordBean()
            bean.pwdNo = pwdNo
            bean.pwd = pwd
            // 255 即不限次数
            bean.useCountLimit = mEtUseCount.text.toString().trim().toIntOrNull() ?: 0xff
            // Remaining uses start equal to the limit. For example, input "10" gives limit 10 and
            // remain 10, while input "abc" gives 255 for both.
            bean.useCountRemain = bean.useCountLimit!!.toShort()
            bean.startTime = startTime
            bean.endTime = endTime
            bean.lockId = keyWrapper?.keyInfo?.lockId
            bean.userId = keyWrapper?.ownerUserInfo?.phoneNumber
            // Replaced before the lock write so that onPasswordSaved returns this bean, not the
            // one that was passed in.
            password = bean
            val lock = LockBean()
            lock.lockId = keyWrapper?.keyInfo?.lockId
            lock.mac = lockMac
            lock.keyBean = keyWrapper?.keyInfo
            lock.passwordBean = bean
            showLoading("正在保存...")
            LockUtils.getInstance().addPassword(lock) { code, _ ->
                if (code == 0) {
                    presenter.savePassword(bean)
                } else {
                    dismissProgress()
                    ToastUtils.showToast("保存失败，错误码$code")
                }
            }
        }
    }

    override fun onPasswordSaved(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            // Hands the saved bean back under RESULT_PASSWORD_EXTRA to whichever screen started
            // this one for a result.
            setResult(Activity.RESULT_OK, Intent().putExtra(PasswordActivity.RESULT_PASSWORD_EXTRA, password))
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
