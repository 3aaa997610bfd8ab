/*
 * Edits the validity window of one access card. The times are validated, the card is written to
 * the lock, and on lock code 0 the presenter sends it to the server. onAddOrUpdateRf then returns
 * the card to the list screen. A new card goes through LockUtils.addRF and an existing one through
 * manageRfCards, and both share one completion callback. rfCard is the card passed in and decides
 * the mode, while savedCard holds what the lock accepted so the result can carry it.
 */
package com.obtetec.smartlock.ui.usermanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lock.DateUtils
import app.lock.LockUtils
import app.lock.ToastUtils
import app.lock.presenter.RFPresenter
import app.presenter.contract.ResetCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.RFCardBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 新增或修改一张门禁卡的有效期：先写入门锁，再保存到服务器，成功后把卡交回列表页。
 */
class RFEditActivity : BaseMVPActivity<RFPresenter>(), ResetCallback.Listener {

    private var keyWrapper: KeyWrapper? = null
    private var lockMac: String? = null
    private var rfCard: RFCardBean? = null
    /**
     * Falls back to 1 when neither the incoming card nor the RF_INDEX extra supplies an index.
     */
    private var cardIndex: Byte = 1
    private var savedCard: RFCardBean? = null

    private lateinit var mEtStartTime: EditText
    private lateinit var mEtEndTime: EditText

    override fun getContentId() = R.layout.activity_rf_edit

    override fun bindPresenter() = RFPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        keyWrapper = intent.getSerializableExtra("INTENT_KEY_KEY_WRAPPER") as KeyWrapper?
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
        // 修改时带着原卡（action 2），新增时带着列表页选好的编号
        rfCard = intent.getSerializableExtra(RFListActivity.INTENT_KEY_RF_CARD) as RFCardBean?
        cardIndex = rfCard?.cardIndex ?: intent.getByteExtra(RFListActivity.INTENT_KEY_RF_INDEX, 1)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = if (rfCard == null) "新增门禁卡" else "修改门禁卡"
        mEtStartTime = findViewById(R.id.rf_edit_et_start_time)
        mEtEndTime = findViewById(R.id.rf_edit_et_end_time)
        val now = System.currentTimeMillis()
        // An existing card keeps its times. A new one gets now and one year later (365L × 24 ×
        // 3600 × 1000 = 31,536,000,000 ms, kept in Long).
        mEtStartTime.setText(rfCard?.startTime ?: DateUtils.formatTime(now))
        mEtEndTime.setText(rfCard?.endTime ?: DateUtils.formatTime(now + 365L * 24 * 3600 * 1000))
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.rf_edit_btn_sure).setOnClickListener {
            val startTime = mEtStartTime.text.toString().trim()
            val endTime = mEtEndTime.text.toString().trim()
            if (runCatching { DateUtils.parseDateTime(startTime); DateUtils.parseDateTime(endTime) }.isFailure) {
                ToastUtils.showToast("时间格式应为 yyyy-MM-dd HH:mm:ss")
                return@setOnClickListener
            }
            if (LockUtils.getInstance().isActive) {
                ToastUtils.showToast("指令未执行完，请稍候")
                return@setOnClickListener
            }
            val card = RFCardBean()
            card.cardIndex = cardIndex
            // The incoming card's action is carried over unchanged, and a new card uses 0.
            card.action = rfCard?.action ?: 0
            card.startTime = startTime
            card.endTime = endTime
            val lock = LockBean()
            lock.lockId = keyWrapper?.keyInfo?.lockId
            lock.mac = lockMac
            lock.keyBean = keyWrapper?.keyInfo
            lock.rfCardBean = card
            // Shared by both lock commands, so add and update end the same way. The server map
            // repeats the card's index, times and action together with the lock id and key id.
            val saved: (Int, LockBean) -> Unit = { code, _ ->
                if (code == 0) {
                    // Set before the server call so that onAddOrUpdateRf can return the card the
                    // lock accepted.
                    savedCard = card
                    presenter.addOrUpdateRF(mapOf(
                            "deviceId" to lock.lockId,
                            "keyId" to lock.keyBean?.keyId,
                            "rfId" to card.cardIndex,
                            "startTime" to card.startTime,
                            "endTime" to card.endTime,
                            "action" to card.action))
                } else {
                    dismissProgress()
                    ToastUtils.showToast("保存失败，错误码$code")
                }
            }
            showLoading("正在保存...")
            // A null rfCard means a new card, which uses addRF. Editing an existing card uses
            // manageRfCards.
            if (rfCard == null) {
                LockUtils.getInstance().addRF(lock, saved)
            } else {
                LockUtils.getInstance().manageRfCards(lock, saved)
            }
        }
    }

    override fun onAddOrUpdateRf(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            setResult(Activity.RESULT_OK, Intent().putExtra(RFListActivity.RESULT_RF_CARD_KEY, savedCard))
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun onDeleteRF(response: ResponseBase<Any>) {
    }

    override fun complete() {
        dismissProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        LockUtils.getInstance().shutdown()
    }
}
