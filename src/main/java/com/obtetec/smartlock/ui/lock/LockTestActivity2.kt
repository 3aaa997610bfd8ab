/*
 * Tests opening on a batch of locks, one at a time, and then uploads one report per lock. The
 * number of reports collected so far doubles as the index of the next lock. testNext binds that
 * lock through the presenter. onTestResult, or complete as a failure, appends a ReportTest, labels
 * the matching row, disconnects all Bluetooth devices and calls testNext again. Once every lock
 * has a report, the list is uploaded in a coroutine on mScope, which onDestroy cancels.
 */
package com.obtetec.smartlock.ui.lock

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.LockEditPresenter
import app.network.RemoteRepository
import app.presenter.contract.RegisterCallback
import com.clj.fastble.BleManager
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 批量测试开锁
 */
class LockTestActivity2 : BaseMVPActivity<LockEditPresenter>(), RegisterCallback.Listener {

    /**
     * The set from the intent is turned into a list once. Rows and reports both follow this fixed
     * order.
     */
    private var mLocks: List<LockBean> = emptyList()
    // 已测完的锁的结果，与 mLocks 同序
    private val mReports = ArrayList<ReportTest>()
    private lateinit var mResultLayout: LinearLayout
    private val mScope = MainScope()

    override fun getContentId() = R.layout.activity_lock_test

    override fun bindPresenter() = LockEditPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        val locks = intent.getSerializableExtra("SELECTED_LOCKS_FOR_TEST") as HashSet<LockBean>?
        mLocks = locks?.toList() ?: emptyList()
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "门锁测试"
        mResultLayout = findViewById(R.id.lock_test_ll_result)
        for (lock in mLocks) {
            val row = TextView(this)
            row.setPadding(48, 32, 48, 32)
            row.text = lock.lockId + "  等待测试"
            mResultLayout.addView(row)
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
    }

    override fun processLogic() {
        testNext()
    }

    // 逐把测试，全部测完后上传报告
    private fun testNext() {
        // With 3 locks and 1 report, this tests mLocks[1]. With 3 reports, it skips to the upload.
        val index = mReports.size
        if (index < mLocks.size) {
            showLoading("正在测试 " + mLocks[index].lockId)
            presenter.bindLock(mLocks[index])
        } else {
            showLoading("正在上传测试报告...")
            // reportTest runs inside launch, and MainScope resumes on the main thread, so
            // dismissProgress and the toasts below can touch the UI.
            mScope.launch {
                val response = RemoteRepository.getInstance().reportTest(mReports)
                dismissProgress()
                if (response.code == 0) {
                    ToastUtils.showToast("测试报告已上传")
                } else {
                    ToastUtils.showToast("测试报告上传失败," + response.message)
                }
            }
        }
    }

    override fun onTestResult(state: Byte) {
        // Returns early once every lock has a report, so a result that arrives after the upload
        // has started is dropped.
        val lock = mLocks.getOrNull(mReports.size) ?: return
        // The same fields as the single test's report in LockEditActivity: 0 on success, 1 otherwise.
        val report = ReportTest()
        report.deviceId = lock.lockId
        report.testInstructions = "open door - 0x3005 result is $state"
        // A state of 0 gives a result of 0 and a stage of 0. Any other state, including -1 from
        // complete, gives 1 and 1.
        report.testResult = if (state.toInt() == 0) 0 else 1
        report.testStage = if (state.toInt() == 0) 0 else 1
        report.userPhone = UserSession.getInstance().phone
        mReports.add(report)
        (mResultLayout.getChildAt(mReports.size - 1) as TextView).text =
            lock.lockId + if (state.toInt() == 0) "  测试成功" else "  测试失败"
        // 断开这把锁，再连下一把
        BleManager.getInstance().disconnectAllDevice()
        // Keeps the chain going. Without this call the remaining locks would never be tested and
        // nothing would be uploaded.
        testNext()
    }

    override fun onSubmitResult(response: ResponseBase<Any>) {
    }

    // A test that ends without a result (Bluetooth off, the lock dropped) counts as failed.
    override fun complete() {
        // (-1).toByte() is nonzero, so the lock is recorded and shown as failed and the test moves
        // on to the next lock.
        onTestResult((-1).toByte())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an upload that is still running, so its callbacks do not touch a destroyed
        // activity.
        mScope.cancel()
    }

    /**
     * 一把锁的测试结果，上传到 report/upload
     */
    class ReportTest {
        var deviceId: String? = null
        var testInstructions: String? = null
        var testResult: Int = 0
        var testStage: Int = 0
        var userPhone: String? = null
    }
}
