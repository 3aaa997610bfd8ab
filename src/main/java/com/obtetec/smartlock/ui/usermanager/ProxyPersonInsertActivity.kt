/*
 * Collects a phone number and a name for a new agent on one lock and submits them through
 * RoomProxyPresenter. initData reads the lock id from the launching intent, and initWidget binds
 * the input views. The confirm click validates the input before calling addProxy, and the outcome
 * comes back through onAddProxy.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase
import app.lock.presenter.RoomProxyPresenter
import app.presenter.contract.KeyListCallback
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.UserSession

class ProxyPersonInsertActivity : BaseMVPActivity<RoomProxyPresenter>(), KeyListCallback.Listener {

    /**
     * Extra key for the lock id. If the launching intent lacks this extra, lockId stays null and
     * is sent as null in the request map.
     */
    private val INTENT_KEY_LOCK_ID = "INTENT_KEY_LOCK_ID"

    private var lockId: String? = null

    private lateinit var mTiePhone: TextInputEditText
    private lateinit var mTieUserName: TextInputEditText
    private lateinit var mBtnSure: TextView

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        lockId = intent.getStringExtra(INTENT_KEY_LOCK_ID)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "新增代理人"
        mTiePhone = findViewById<TextInputEditText>(R.id.proxy_add_tie_phone)
        mTieUserName = findViewById<TextInputEditText>(R.id.proxy_add_tie_user_name)
        mBtnSure = findViewById<TextView>(R.id.proxy_add_btn_sure)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener {
            finish()
        }
        // Both fields are trimmed first, so whitespace-only input counts as empty. Checks run in
        // order: phone empty, phone format, then name empty. The first failure shows a toast and
        // stops the click.
        mBtnSure.setOnClickListener {
            val phoneData = mTiePhone.text.toString().trim()
            val userName = mTieUserName.text.toString().trim()
            if (TextUtils.isEmpty(phoneData)) {
                ToastUtils.showToast("手机号不能为空")
                return@setOnClickListener
            }
            if (!PhoneValidator.isPhoneNumber(phoneData)) {
                ToastUtils.showToast("手机号格式错误")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(userName)) {
                ToastUtils.showToast("姓名不能为空")
                return@setOnClickListener
            }
            // 锁id,代理人电话
            presenter.addProxy(mapOf("deviceId" to lockId, "agentPhoneNumber" to phoneData, "userName" to userName, "authPhoneNumber" to UserSession.getInstance().phone))
        }
    }

    override fun showError() {
        TODO("not implemented")
    }

    override fun complete() {
        TODO("not implemented")
    }

    override fun onGetAllProxy(response: ResponseBase<KeyListWrapper>) {
    }

    override fun getContentId(): Int = R.layout.activity_room_proxy_add

    /**
     * Code 0 counts as success: RESULT_OK is set before finish so the calling screen receives it.
     * Any other code shows the response message and keeps the form open.
     */
    override fun onAddProxy(response: ResponseBase<Any>) {
        if (response.code == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun bindPresenter(): RoomProxyPresenter {
        return RoomProxyPresenter()
    }

}
