/*
 * Changes the password using an SMS code. The phone field is filled from the session but can be
 * edited. Sending a code and submitting both require a valid phone, and submitting also requires a
 * non-empty password. onCodeSent reports the send. onPasswordChanged closes the screen on a 0 code
 * and shows the server message otherwise.
 */
package com.obtetec.smartlock.ui.profile

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.ChangePasswordPresenter
import app.presenter.contract.MemberCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 修改密码：手机号收到的短信验证码加新密码
 */
class ProfileChangePasswordActivity : BaseMVPActivity<ChangePasswordPresenter>(), MemberCallback.Listener {

    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText
    private lateinit var etPassword: EditText

    override fun getContentId() = R.layout.activity_profile_change_password

    override fun bindPresenter() = ChangePasswordPresenter()

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "修改密码"
        etPhone = findViewById(R.id.change_password_et_phone)
        etCode = findViewById(R.id.change_password_et_code)
        etPassword = findViewById(R.id.change_password_et_password)
        // Prefilled from the session. If the user edits it, the edited number is the one used for
        // the code and the change.
        etPhone.setText(UserSession.getInstance().phone)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.change_password_tv_send_code).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // The result arrives in onCodeSent. No progress is shown for this request.
            presenter.sendCode(phone)
        }
        findViewById<TextView>(R.id.change_password_btn_submit).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val password = etPassword.text.toString()
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // The password is not trimmed, so a password of only spaces passes this check and is
            // sent as typed.
            if (password.isEmpty()) {
                ToastUtils.showToast("请输入新密码")
                return@setOnClickListener
            }
            showLoading("正在提交...")
            // The code is trimmed, the same way the phone is.
            presenter.changePassword(mapOf("phoneNumber" to phone, "code" to etCode.text.toString().trim(), "password" to password))
        }
    }

    // 短信验证码的发送结果
    override fun onCodeSent(response: ResponseBase<Any>) {
        ToastUtils.showToast(if (response.code == 0) "验证码已发送" else response.message)
    }

    // 修改密码的结果
    override fun onPasswordChanged(response: ResponseBase<Any>) {
        // Dismissed before branching, so the progress closes whether or not the change succeeded.
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("密码修改成功")
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    /**
     * Covers requests that end without a result callback.
     */
    override fun complete() {
        dismissProgress()
    }
}
