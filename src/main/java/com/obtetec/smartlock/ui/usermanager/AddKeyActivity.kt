/*
 * Shares a key for a lock by phone number, name and a validity period. The start and end fields
 * are prefilled with now and one year later, using DateUtils.formatTime. Submitting requires a
 * valid phone and a non-empty name, then sends the fields with userType fixed at 3. onResponse
 * closes the screen on a 0 code.
 */
package com.obtetec.smartlock.ui.usermanager

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lock.DateUtils
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.presenter.AddKeyPresenter
import app.presenter.contract.DeviceCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 分享钥匙给租客：手机号、姓名和有效期。
 */
class AddKeyActivity : BaseMVPActivity<AddKeyPresenter>(), DeviceCallback.Listener {

    /**
     * Null when the intent has no lock id. The submit then sends a null deviceId.
     */
    private var lockId: String? = null

    private lateinit var mEtPhone: EditText
    private lateinit var mEtName: EditText
    private lateinit var mEtStartTime: EditText
    private lateinit var mEtEndTime: EditText

    override fun getContentId() = R.layout.activity_add_key

    override fun bindPresenter() = AddKeyPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        lockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "分享钥匙"
        mEtPhone = findViewById(R.id.add_key_et_phone)
        mEtName = findViewById(R.id.add_key_et_name)
        mEtStartTime = findViewById(R.id.add_key_et_start_time)
        mEtEndTime = findViewById(R.id.add_key_et_end_time)
        val now = System.currentTimeMillis()
        mEtStartTime.setText(DateUtils.formatTime(now))
        // 365 × 24 × 3600 × 1000 = 31,536,000,000 ms, which is above Int's maximum of
        // 2,147,483,647. The 365L makes the whole product Long so it does not overflow.
        mEtEndTime.setText(DateUtils.formatTime(now + 365L * 24 * 3600 * 1000))
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.add_key_btn_sure).setOnClickListener {
            val phone = mEtPhone.text.toString().trim()
            val name = mEtName.text.toString().trim()
            // Only the phone and the name are checked. The date fields are sent as typed, without
            // parsing.
            if (!PhoneValidator.isPhoneNumber(phone)) {
                ToastUtils.showToast("手机号格式错误")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("姓名不能为空")
                return@setOnClickListener
            }
            showLoading("正在分享...")
            // userType is always 3 for keys shared from this screen. The dates are the trimmed
            // field text, in DateUtils.formatTime's format unless the user edited them.
            presenter.submit(mapOf(
                    "deviceId" to lockId,
                    "phoneNumber" to phone,
                    "userName" to name,
                    "userType" to 3,
                    "startDate" to mEtStartTime.text.toString().trim(),
                    "expireDate" to mEtEndTime.text.toString().trim()))
        }
    }

    override fun onResponse(response: ResponseBase<Any>) {
        // Dismissed before branching, so the progress closes on both outcomes.
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("分享成功")
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    /**
     * Covers requests that end without onResponse.
     */
    override fun complete() {
        dismissProgress()
    }
}
