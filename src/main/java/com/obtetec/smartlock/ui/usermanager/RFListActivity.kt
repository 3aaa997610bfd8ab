/*
 * Lists the RF cards stored on a lock and lets the user add, edit or delete them. processLogic
 * runs queryRF, which asks the lock through the LockUtils singleton for its cards, stores them in
 * mRfCards and the adapter, and switches between the loading, empty and error views. Add and edit
 * both open RFEditActivity for a result, and onActivityResult merges the returned card into the
 * list by its index. Delete asks for confirmation, sends the command to the lock, and only on
 * success tells the presenter and removes the card locally.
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

import com.afollestad.materialdialogs.MaterialDialog

import com.obtetec.base.BaseMVPActivity
import app.util.LogUtils
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.RFCardBean
import com.obtetec.smartlock.model.bean.ResponseBase
import app.lock.presenter.RFPresenter
import app.presenter.contract.ResetCallback
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.ui.key.RfCardAdapter

/**
 * As the presenter's listener it receives onAddOrUpdateRf and onDeleteRF; neither changes the list
 * shown.
 */
class RFListActivity : BaseMVPActivity<RFPresenter>(), ResetCallback.Listener {
    override fun bindPresenter(): RFPresenter {
        return RFPresenter()
    }

    /**
     * The add button starts nothing while LockUtils reports a command still running; it shows a
     * toast instead.
     */
    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_actionbar_right).setOnClickListener {
            if (!LockUtils.getInstance().isActive) {
                val intent = Intent(this, RFEditActivity::class.java)
                intent.putExtra("INTENT_KEY_KEY_WRAPPER", keyWrapper)
                intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
                // The next index is one above the highest current index, read as unsigned through
                // the 0xff mask: indices 1 and 4 give 5, a byte of -56 counts as 200, and a null
                // or empty list gives 0 + 1 = 1.
                intent.putExtra(INTENT_KEY_RF_INDEX, ((mRfCards?.maxOfOrNull { it.cardIndex.toInt() and 0xff } ?: 0) + 1).toByte())
                startActivityForResult(intent, REQUEST_CODE_EDIT)
            } else {
                ToastUtils.showToast("指令未执行完，请稍候")
            }
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_rf_list
    }

    /**
     * Both values may be null; every later use reads them through safe calls or passes them on as
     * they are.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        keyWrapper = intent.getSerializableExtra("INTENT_KEY_KEY_WRAPPER") as KeyWrapper?
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "门禁卡"
        findViewById<ImageView>(R.id.iv_actionbar_right).setImageResource(R.drawable.ic_add_black_24dp)
        findViewById<ImageView>(R.id.iv_actionbar_right).visibility = View.VISIBLE
        mRecyclerView = findViewById(R.id.rf_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // action 1 asks to delete the card, action 2 opens it for editing
        mAdapter = RfCardAdapter { action, rfCardBean ->
            rfCardBean.setAction(action.toByte())
            // The action byte is set on the bean before branching, so a card sent to deleteRf
            // carries action 1 into manageRfCards.
            if (action == 1) {
                MaterialDialog(this).title(text = "温馨提示").message(R.string.lock_rf_delete_dialog_tip).positiveButton(R.string.sure) { deleteRf(rfCardBean) }.negativeButton(R.string.cancel) { }.show()
            } else if (action == 2) {
                val intent = Intent(this, RFEditActivity::class.java)
                intent.putExtra("INTENT_KEY_KEY_WRAPPER", keyWrapper)
                intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
                intent.putExtra(INTENT_KEY_RF_CARD, rfCardBean)
                startActivityForResult(intent, REQUEST_CODE_EDIT)
            }
        }
        mRecyclerView.adapter = mAdapter
        mLoadingView = findViewById(R.id.view_loading)
        mEmptyView = findViewById(R.id.view_empty)
        mErrorView = findViewById(R.id.view_error)
    }

    override fun processLogic() {
        super.processLogic()
        queryRF()
    }

    /**
     * Builds the lock command from the same key and MAC fields as queryRF plus the card itself;
     * unlike add and query, it does not check whether LockUtils is busy.
     */
    private fun deleteRf(rfCardBean: RFCardBean) {
        val lockBean = LockBean()
        lockBean.lockId = keyWrapper?.keyInfo?.lockId
        lockBean.keyBean = keyWrapper?.keyInfo
        lockBean.mac = lockMac
        lockBean.rfCardBean = rfCardBean
        showLoading("正在删除...")
        // The progress dialog is dismissed on every result, success or failure.
        LockUtils.getInstance().manageRfCards(lockBean) { error, _ ->
            dismissProgress()
            if (error == 0) {
                ToastUtils.showToast("删除成功")
                // The server-side record is updated only after the lock reports success (error 0).
                // On any other code, nothing is removed and the code is shown.
                val params: MutableMap<String, Any?> = HashMap()
                params["deviceId"] = lockBean.lockId
                params["keyId"] = lockBean.keyBean?.keyId
                params["rfId"] = lockBean.rfCardBean?.cardIndex
                presenter.deleteRF(params)
                // The card is removed from both the adapter and mRfCards so the next-index
                // calculation and later merges see the same set as the screen.
                mAdapter.remove(rfCardBean)
                mRfCards?.remove(rfCardBean)
                if (mAdapter.size == 0) mEmptyView.visibility = View.VISIBLE
            } else {
                ToastUtils.showToast("删除失败，错误码$error")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An edit replaces the card of the same index, an add is appended. A cancelled edit or a
        // result without the card leaves the list unchanged.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            // Example: with indices [1, 2] shown, an edit returning index 2 drops the old card 2
            // and appends the new one, giving [1, 2] with the edited card moved to the end.
            val resultRfcard = data?.getSerializableExtra(RESULT_RF_CARD_KEY) as RFCardBean?
            if (resultRfcard != null) {
                // If no list exists yet, for example after a failed or empty query, the first
                // returned card starts a new one.
                if (mRfCards == null) mRfCards = mutableListOf()
                mRfCards?.removeAll { it.cardIndex == resultRfcard.cardIndex }
                mRfCards?.add(resultRfcard)
                mEmptyView.visibility = View.GONE
                mAdapter.replaceAll(mRfCards)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LockUtils is shut down when this screen is destroyed.
        LockUtils.getInstance().shutdown()
    }

    /**
     * Runs once from processLogic; while another lock command is active it only hides the loading
     * view and shows a toast, leaving the list empty.
     */
    private fun queryRF() {
        //开始查询RF
        if (!LockUtils.getInstance().isActive) {
            val lockBean = LockBean()
            lockBean.lockId = keyWrapper?.keyInfo?.lockId
            lockBean.keyBean = keyWrapper?.keyInfo
            lockBean.mac = lockMac
            LockUtils.getInstance().queryRfCard(lockBean) { error, resultBean ->
                mLoadingView.visibility = View.GONE
                mEmptyView.visibility = View.GONE
                mErrorView.visibility = View.GONE
                // 0 and 10 both mean the query finished
                if (error == 0 || error == 10) {
                    // A null resultBean or card list leaves mRfCards null, which shows the empty
                    // view and passes null to replaceAll.
                    mRfCards = resultBean?.rfCardList?.toMutableList()
                    if (mRfCards != null) {
                        if (mRfCards?.size != 0) {
                            mEmptyView.visibility = View.GONE
                        } else {
                            mEmptyView.visibility = View.VISIBLE
                        }
                    } else {
                        mEmptyView.visibility = View.VISIBLE
                    }
                    mAdapter.replaceAll(mRfCards)
                } else {
                    // On any other code the list and mRfCards are left untouched and only the
                    // error view is shown.
                    mErrorView.visibility = View.VISIBLE
                }
            }
        } else {
            mLoadingView.visibility = View.GONE
            ToastUtils.showToast("指令未执行完，请稍候")
        }
    }

    override fun onAddOrUpdateRf(response: ResponseBase<Any>) {}
    /**
     * The server's delete response is only logged; the card was already removed locally when the
     * lock reported success.
     */
    override fun onDeleteRF(response: ResponseBase<Any>) {
        LogUtils.debug("delete rf response code is ${response.code}")
    }

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: RfCardAdapter
    private lateinit var mEmptyView: View
    private lateinit var mLoadingView: View
    private lateinit var mErrorView: View
    private var keyWrapper: KeyWrapper? = null
    private var lockMac: String? = null
    private var mRfCards: MutableList<RFCardBean>? = null

    override fun complete() {}
    override fun showError() {}

    companion object {
        /**
         * Add and edit share this request code, so onActivityResult treats both results the same
         * way.
         */
        const val REQUEST_CODE_EDIT = 0x100
        const val INTENT_KEY_RF_CARD = "INTENT_KEY_RF_CARD"
        const val INTENT_KEY_RF_INDEX = "INTENT_KEY_RF_INDEX"
        const val RESULT_RF_CARD_KEY = "RESULT_CODE_PASSWORD"
    }
}
