/*
 * Adds a Bluetooth key to a lock identified by id, MAC and user type from the intent. The read
 * button opens BluetoothKeyActivity with the same extras. That screen's BlueKeyEvent sets blueKey
 * and the id label. The confirm button submits deviceId, bindKeyId and keyId, and onResponse posts
 * PlaceholderEvent and finishes on a 0 code.
 */
package com.obtetec.smartlock.ui.usermanager

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.lock.RxBus
import app.lock.ToastUtils
import app.lock.presenter.AddBluetoothKeyPresenter
import app.model.event.BlueKeyEvent
import app.model.event.PlaceholderEvent
import app.presenter.contract.AccountCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 添加蓝扣：读取页交回门锁已绑定的蓝扣，确定后在服务器启用，蓝扣钥匙页随之刷新（PlaceholderEvent）。
 */
class AddBluetoothKeyActivity : BaseMVPActivity<AddBluetoothKeyPresenter>(), AccountCallback.Listener {

    private var lockId: String? = null
    private var lockMac: String? = null
    /**
     * Defaults to 1 when the extra is absent, and is passed on unchanged to the read screen.
     */
    private var userType: Int = 1
    /**
     * Null until a BlueKeyEvent arrives. The confirm button refuses to submit while it is null.
     */
    private var blueKey: BlueKeyBean? = null

    private lateinit var mTvId: TextView

    override fun getContentId() = R.layout.activity_add_bluetooth_key

    override fun bindPresenter() = AddBluetoothKeyPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        lockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
        userType = intent.getIntExtra("INTENT_KEY_USER_TYPE", 1)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "添加蓝扣"
        mTvId = findViewById(R.id.add_bluetooth_key_tv_id)
        mTvId.text = getString(R.string.bluetooth_key_item_id, "未读取")
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        // Subscribed before the read screen can be opened, so its event is not missed. A later
        // event replaces the earlier key.
        addDisposable(RxBus.getInstance().toObservable(BlueKeyEvent::class.java).subscribe { event ->
            blueKey = event.blueKey
            mTvId.text = getString(R.string.bluetooth_key_item_id, event.blueKey.blueKeyId)
        })
        findViewById<TextView>(R.id.add_bluetooth_key_btn_read).setOnClickListener {
            val intent = Intent(this, BluetoothKeyActivity::class.java)
            intent.putExtra("INTENT_KEY_LOCK_ID", lockId)
            intent.putExtra("INTENT_KEY_LOCK_MAC", lockMac)
            intent.putExtra("INTENT_KEY_USER_TYPE", userType)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.add_bluetooth_key_btn_sure).setOnClickListener {
            val key = blueKey
            if (key == null) {
                ToastUtils.showToast("请先读取蓝扣")
                return@setOnClickListener
            }
            showLoading("正在添加...")
            // bindKeyId is the key's blueKeyId, and keyId is the one the read screen copied from
            // the lock's answer.
            presenter.submit(mapOf("deviceId" to lockId, "bindKeyId" to key.blueKeyId, "keyId" to key.keyId))
        }
    }

    override fun onResponse(response: ResponseBase<Any>) {
        dismissProgress()
        if (response.code == 0) {
            // Posted only on success, so other screens refresh only after the server has accepted
            // the key.
            RxBus.getInstance().post(PlaceholderEvent())
            ToastUtils.showToast("添加成功")
            finish()
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun complete() {
        dismissProgress()
    }
}
