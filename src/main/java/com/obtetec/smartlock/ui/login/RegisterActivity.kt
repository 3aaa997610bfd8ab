/*
 * Registration form that submits phone, code, name and password through RegisterPresenter. SMS
 * codes come from a separate LoginPresenter, attached in initClick to an anonymous listener that
 * reacts only to onCodeSent and detached in onDestroy. A 0 code in onUserUpdated finishes back to
 * the previous screen.
 */
package com.obtetec.smartlock.ui.login

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.presenter.LoginPresenter
import app.lock.presenter.RegisterPresenter
import app.presenter.contract.UserCallback
import app.presenter.contract.UserInfoCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

/**
 * 注册：手机号、短信验证码、姓名和密码。成功后回到登录页。
 */
class RegisterActivity : BaseMVPActivity<RegisterPresenter>(), UserInfoCallback.Listener {

    private lateinit var etPhone: EditText

    // 验证码由登录页的同一接口发送
    private val codeSender = LoginPresenter()

    override fun getContentId() = R.layout.activity_register

    override fun bindPresenter() = RegisterPresenter()

    override fun initWidget() {
        etPhone = findViewById(R.id.register_et_phone)
    }

    override fun initClick() {
        // The other callbacks of UserCallback.Listener are empty because this instance is used
        // only to send codes.
        codeSender.attachView(object : UserCallback.Listener {
            override fun onUser(response: ResponseBase<UserBean>) {}
            override fun onCodeSent(response: ResponseBase<Any>) {
                ToastUtils.showToast(if (response.code == 0) "验证码已发送" else response.message)
            }
            override fun onDeviceTokenUploaded(response: ResponseBase<Any>) {}
            override fun complete() {}
        })
        findViewById<TextView>(R.id.register_tv_send_code).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            // Sends nothing unless the trimmed phone passes PhoneValidator.
            if (PhoneValidator.isPhoneNumber(phone)) codeSender.sendCode(phone) else ToastUtils.showToast("请输入正确的手机号")
        }
        findViewById<Button>(R.id.register_btn_submit).setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            val user = UserBean()
            user.phone = phone
            // The code and the name are trimmed, and the password is taken as typed. Only the
            // phone is checked before submitting.
            user.code = findViewById<EditText>(R.id.register_et_code).text.toString().trim()
            user.userName = findViewById<EditText>(R.id.register_et_name).text.toString().trim()
            user.password = findViewById<EditText>(R.id.register_et_password).text.toString()
            showLoading("注册中...")
            presenter.register(user)
        }
    }

    /**
     * Receives the result of register. It dismisses the progress first, so it closes on both
     * branches.
     */
    override fun onUserUpdated(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("注册成功，请登录")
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
        // Detaches the extra presenter so that a late code result cannot reach the anonymous
        // listener.
        codeSender.detachView()
    }
}
