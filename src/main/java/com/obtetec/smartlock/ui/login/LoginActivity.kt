/*
 * Login screen with two modes, password and SMS code, switched by byCode. initData sends an
 * already-logged-in user straight to MainActivity. Both the send-code button and the login button
 * check the phone with PhoneValidator before calling the presenter. onUser opens MainActivity on a
 * 0 code and shows the server message otherwise. onCodeSent only reports whether the code went
 * out.
 */
package com.obtetec.smartlock.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.LoginPresenter
import app.presenter.contract.UserCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean
import com.obtetec.smartlock.ui.MainActivity

/**
 * 登录：手机号加密码，或手机号加短信验证码。已登录的用户直接进入主页。
 */
class LoginActivity : BaseMVPActivity<LoginPresenter>(), UserCallback.Listener {

    private lateinit var etPhone: EditText
    private lateinit var etPassword: EditText
    private lateinit var etCode: EditText
    private lateinit var tvSendCode: TextView
    private lateinit var tvMode: TextView

    // 验证码登录
    private var byCode = false

    override fun getContentId() = R.layout.activity_login

    override fun bindPresenter() = LoginPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        if (UserSession.getInstance().userInfo != null) {
            // A stored userInfo counts as logged in. finish removes this screen, so back from
            // MainActivity does not return here.
            navigateTo(MainActivity::class.java)
            finish()
        }
    }

    override fun initWidget() {
        etPhone = findViewById(R.id.login_et_phone)
        etPassword = findViewById(R.id.login_et_password)
        etCode = findViewById(R.id.login_et_code)
        tvSendCode = findViewById(R.id.login_tv_send_code)
        tvMode = findViewById(R.id.login_tv_mode)
    }

    override fun initClick() {
        tvMode.setOnClickListener {
            byCode = !byCode
            // Only one of the password field and the code row is visible at a time. The label
            // names the other mode, the one a tap will switch to.
            etPassword.visibility = if (byCode) View.GONE else View.VISIBLE
            findViewById<View>(R.id.login_ll_code).visibility = if (byCode) View.VISIBLE else View.GONE
            tvMode.text = if (byCode) "密码登录" else "验证码登录"
        }
        tvSendCode.setOnClickListener {
            // Trimmed before validation. The login button trims the same way, so both send the
            // same phone string.
            val phone = etPhone.text.toString().trim()
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            presenter.sendCode(phone)
        }
        findViewById<Button>(R.id.login_btn_login).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            showLoading("登录中...")
            if (byCode) {
                // The code is trimmed, but the password below is sent as typed, so spaces in it
                // count.
                presenter.loginByCode(mapOf("phoneNumber" to phone, "code" to etCode.text.toString().trim()))
            } else {
                presenter.login(mapOf("phoneNumber" to phone, "password" to etPassword.text.toString()))
            }
        }
        findViewById<TextView>(R.id.login_tv_register).setOnClickListener {
            navigateTo(RegisterActivity::class.java)
        }
    }

    override fun onUser(response: ResponseBase<UserBean>) {
        // Dismissed before the code is checked, so the progress closes on both success and
        // failure.
        dismissProgress()
        if (response.code == 0) {
            navigateTo(MainActivity::class.java)
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    // 短信验证码的发送结果
    override fun onCodeSent(response: ResponseBase<Any>) {
        ToastUtils.showToast(if (response.code == 0) "验证码已发送" else response.message)
    }

    /**
     * Nothing happens here on this screen.
     */
    override fun onDeviceTokenUploaded(response: ResponseBase<Any>) {
    }

    /**
     * Covers requests that end without onUser, so the login progress does not stay open.
     */
    override fun complete() {
        dismissProgress()
    }
}
