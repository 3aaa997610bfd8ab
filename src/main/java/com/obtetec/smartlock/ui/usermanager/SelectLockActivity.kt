/*
 * Check-in screen. processLogic asks the presenter for the vacant locks of the signed-in user,
 * onVacantLocks fills the list, and tapping a row calls checkIn with that lock. checkIn validates
 * the tenant phone, opens the loading dialog and calls presenter.checkIn. onCheckedIn or
 * complete() closes the dialog, and a successful check-in closes the screen. Load failures arrive
 * in showError.
 */
package com.obtetec.smartlock.ui.usermanager

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lock.PhoneValidator
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.adapter.SelectLockAdapter
import app.lock.presenter.SelectLockPresenter
import app.presenter.contract.KeyDetailCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 办理入住：列出我管理的、尚无租客的门锁，选一把给填写的租客手机号入住。
 */
class SelectLockActivity : BaseMVPActivity<SelectLockPresenter>(), KeyDetailCallback.Listener {

    private lateinit var mEtPhone: EditText
    private lateinit var mAdapter: SelectLockAdapter
    private lateinit var mEmptyView: View
    private lateinit var mLoadingView: View
    private lateinit var mErrorView: View

    override fun getContentId() = R.layout.activity_select_lock

    override fun bindPresenter() = SelectLockPresenter()

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "办理入住"
        mEtPhone = findViewById(R.id.select_lock_et_phone)
        val recyclerView = findViewById<RecyclerView>(R.id.select_lock_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter calls back with the tapped lock, so checkIn always receives that row's
        // LockBean.
        mAdapter = SelectLockAdapter { lock -> checkIn(lock) }
        recyclerView.adapter = mAdapter
        mEmptyView = findViewById(R.id.view_empty)
        mLoadingView = findViewById(R.id.view_loading)
        mErrorView = findViewById(R.id.view_error)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
    }

    override fun processLogic() {
        presenter.loadVacantLocks(UserSession.getInstance().phone ?: "")
    }

    private fun checkIn(lock: LockBean) {
        val phone = mEtPhone.text.toString().trim()
        // The phone is read at tap time, so the field can be filled before or after the list
        // loads. A number rejected by PhoneValidator stops here, and no request is sent.
        if (!PhoneValidator.isPhoneNumber(phone)) {
            ToastUtils.showToast("请输入租客手机号")
            return
        }
        showLoading("正在办理...")
        presenter.checkIn(lock.lockId, phone)
    }

    override fun onVacantLocks(locks: List<LockBean>?) {
        mLoadingView.visibility = View.GONE
        mErrorView.visibility = View.GONE
        // A null or empty list shows the empty view and still replaces the adapter's rows.
        mEmptyView.visibility = if (locks.isNullOrEmpty()) View.VISIBLE else View.GONE
        mAdapter.replaceAll(locks)
    }

    override fun onCheckedIn(response: ResponseBase<KeyBean>) {
        dismissProgress()
        if (response.code == 0) {
            ToastUtils.showToast("入住成功")
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    /**
     * Only the loading view is swapped for the error view; any rows already in the list stay as
     * they were.
     */
    override fun showError() {
        mLoadingView.visibility = View.GONE
        mErrorView.visibility = View.VISIBLE
    }

    override fun complete() {
        dismissProgress()
    }
}
