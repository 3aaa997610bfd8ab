/*
 * Reads Bluetooth keys through a lock and returns the chosen one to the add screen. On open,
 * presenter.addKey runs with the lock id, and onAdd keeps the returned key as myKey. The read
 * button builds a LockBean from the intent extras, the session phone and myKey's dates, then calls
 * LockUtils.readBlueKey. Each successful read is completed and appended to the list. Tapping a row
 * posts BlueKeyEvent and finishes. onDestroy shuts down LockUtils.
 */
package com.obtetec.smartlock.ui.usermanager

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lock.LockUtils
import app.lock.RxBus
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.BluetoothKeyPresenter
import app.lock.ui.key.BlueKeySearchAdapter
import app.model.event.BlueKeyEvent
import app.presenter.contract.KeyCallback
import app.ui.adapter.BaseListAdapter
import com.google.gson.Gson
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BlueKeyBean
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 读取蓝扣：门锁读出贴近的蓝扣，服务器预留，门锁绑定；点选读到的蓝扣交回添加页（BlueKeyEvent）。
 */
class BluetoothKeyActivity : BaseMVPActivity<BluetoothKeyPresenter>(), KeyCallback.Listener {

    private var lockId: String? = null
    private var lockMac: String? = null
    /**
     * Defaults to 1 when the extra is absent, and is copied onto the LockBean sent to the lock.
     */
    private var userType: Int = 1
    /** 我在这把锁上的钥匙，蓝扣沿用它的有效期 */
    private var myKey: KeyBean? = null

    private lateinit var mAdapter: BlueKeySearchAdapter
    private lateinit var mEmptyView: View

    override fun getContentId() = R.layout.activity_bluetooth_key

    override fun bindPresenter() = BluetoothKeyPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        lockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
        lockMac = intent.getStringExtra("INTENT_KEY_LOCK_MAC")
        userType = intent.getIntExtra("INTENT_KEY_USER_TYPE", 1)
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "读取蓝扣"
        val recyclerView = findViewById<RecyclerView>(R.id.bluetooth_key_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BlueKeySearchAdapter()
        recyclerView.adapter = mAdapter
        mEmptyView = findViewById(R.id.view_empty)
        findViewById<View>(R.id.view_loading).visibility = View.GONE
        // Nothing is loaded as a list on open, so the loading view is hidden and the empty view
        // shows until the first key is appended.
        mEmptyView.visibility = View.VISIBLE
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        mAdapter.itemClickListener = BaseListAdapter.OnItemClickListener { _, position ->
            RxBus.getInstance().post(BlueKeyEvent(mAdapter.getItem(position)))
            finish()
        }
        findViewById<TextView>(R.id.bluetooth_key_btn_read).setOnClickListener { readBlueKey() }
    }

    override fun processLogic() {
        // The result arrives in onAdd, and it supplies the dates used by every later read.
        presenter.addKey(mapOf("deviceId" to lockId))
    }

    override fun onAdd(response: ResponseBase<Any>) {
        if (response.code == 0) {
            // data is typed Any, so it is written back to JSON and parsed as KeyBean to get typed
            // fields.
            myKey = Gson().fromJson(Gson().toJson(response.data), KeyBean::class.java)
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    private fun readBlueKey() {
        // Only one lock command runs at a time. A tap while the previous command is active is
        // refused with a toast.
        if (LockUtils.getInstance().isActive) {
            ToastUtils.showToast("指令未执行完，请稍候")
            return
        }
        val lock = LockBean()
        lock.lockId = lockId
        lock.mac = lockMac
        lock.userType = userType
        lock.keyBean = KeyBean().apply {
            // The session phone is used for both userId and authUserId.
            userId = UserSession.getInstance().phone
            authUserId = UserSession.getInstance().phone
            startDate = myKey?.startDate
            expireDate = myKey?.expireDate
        }
        // Starts empty. The filled key comes back in result.blueKeyBean.
        lock.blueKeyBean = BlueKeyBean()
        showLoading("请将蓝扣靠近门锁...")
        LockUtils.getInstance().readBlueKey(lock) { code, result ->
            dismissProgress()
            // On 0, the key from the lock is completed with the lock id, the key id and the
            // authUserId from the returned keyBean. Its name is set to its own blueKeyId.
            if (code == 0) {
                val blueKey = result.blueKeyBean
                blueKey.lockId = lockId
                blueKey.name = blueKey.blueKeyId
                blueKey.keyId = result.keyBean?.keyId
                blueKey.authUserId = result.keyBean?.authUserId
                mEmptyView.visibility = View.GONE
                mAdapter.append(blueKey)
            } else {
                // The lock's nonzero code is shown as it is, and the list is left unchanged.
                ToastUtils.showToast("读取蓝扣失败，错误码$code")
            }
        }
    }

    /**
     * Nothing happens here on this screen.
     */
    override fun onRemove(response: ResponseBase<Any>) {
    }

    override fun onBlueKeysLoaded(response: ResponseBase<List<BlueKeyWrapper>>) {
    }

    /**
     * Closes the progress when a presenter request ends.
     */
    override fun complete() {
        dismissProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and shuts down LockUtils when this screen is destroyed.
        LockUtils.getInstance().shutdown()
    }
}
