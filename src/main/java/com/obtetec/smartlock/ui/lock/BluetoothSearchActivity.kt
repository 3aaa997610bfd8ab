/*
 * Scans for nearby locks over Bluetooth, lists them, and lets the user open one in
 * LockEditActivity to enter its installation data. Once the permissions are granted and location
 * services are on, scanning starts through the presenter's refresh. Results arrive in
 * onLocksLoaded, which replaces mList and the adapter's data. mList is what item clicks index
 * into, and an edited lock returned by LockEditActivity is merged back into it. initData uses
 * mAdapter and mSwipeRefreshLayout, so it depends on initView having assigned them first, and the
 * BLE scan is cancelled when the activity is destroyed.
 */
package com.obtetec.smartlock.ui.lock

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obtetec.base.BaseMVPActivity
import app.util.LocationUtils
import app.util.LogUtils
import com.obtetec.permission.PermissionRequester
import com.obtetec.smartlock.R
import app.lock.base.BaseLockAdapter
import app.lock.adapter.LockSearchAdapter
import com.obtetec.smartlock.model.bean.LockBean
import app.lock.presenter.BluetoothSearchPresenter
import app.presenter.contract.LockListCallback
import app.lock.ToastUtils
import com.clj.fastble.BleManager

class BluetoothSearchActivity : BaseMVPActivity<BluetoothSearchPresenter>(), LockListCallback.Listener {
    companion object {
        const val REQUEST_EDIT_LOCK = 1 // 跳转到门锁数据录入界面的requestCode
        const val REQUEST_LOCATION_SETTINGS = 2 // 跳转到设置界面的requestCode
    }

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: LockSearchAdapter
    /**
     * Backing list for the shown locks; adapter positions are used directly as indexes into it, so
     * it must stay in the same order as the adapter's data.
     */
    private var mList: MutableList<LockBean> = mutableListOf()
    /**
     * Removes only the first lock whose lockId equals the given id; a null id or no match leaves
     * the list unchanged.
     */
    private fun removeLock(lockId: String?) {
        if (lockId == null) return
        val lockIterator = mList.iterator()
        while (lockIterator.hasNext()) {
            if (lockIterator.next().lockId == lockId) {
                lockIterator.remove()
                break
            }
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener {
            finish()
        }
        mAdapter.setOnItemClickListener(object : BaseLockAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                holder: RecyclerView.ViewHolder,
                pos: Int
            ) {
                val intent = Intent(this@BluetoothSearchActivity, LockEditActivity::class.java)
                // A lock with no installInfo opens for editing only while isInstalled is false, so
                // tapping one with isInstalled true does nothing; a lock with installInfo opens
                // unless its deviceStatus is 1.
                if (mList[pos].installInfo == null) {
                    if (!mList[pos].isInstalled) {
                        intent.putExtra("INTENT_KEY_LOCK", mList[pos])
                        startActivityForResult(intent, REQUEST_EDIT_LOCK)
                    }
                } else {
                    // 若安装状态为1，不允许修改
                    if (mList[pos].installInfo?.deviceStatus == 1) {
                        ToastUtils.showToast("该锁目前处于不可修改状态，请先去重置锁")
                        return
                    }
                    intent.putExtra("INTENT_KEY_LOCK", mList[pos])
                    startActivityForResult(intent, REQUEST_EDIT_LOCK)
                }

            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, pos: Int): Boolean {
                return false
            }
        })
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is switched on before refreshing; onLocksLoaded or showError
                // switches it off again.
                mSwipeRefreshLayout.setRefreshing(true)
                presenter.refresh()
            }
        })
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "蓝牙搜索"
        mSwipeRefreshLayout = findViewById(R.id.bluetooth_search_swipe)
        mRecyclerView = findViewById(R.id.bluetooth_search_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        mAdapter = LockSearchAdapter(this)
        mRecyclerView.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bluetooth_search
    }

    override fun initPresenter() {
        super.initPresenter()

        // Permissions are requested as soon as the presenter is set up, so scanning starts without
        // user action when everything is already granted.
        addDisposable(
            PermissionRequester(this)
                // From Android 12 scanning and connecting need their own permissions too.
                .request(*if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
                    else arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
                .subscribe({
                    // Granted permissions are not enough: with location services off the user is
                    // sent to system location settings, and scanning resumes in onActivityResult
                    // only if location is on when they return.
                    if (it) {
                        if (LocationUtils.isLocationEnabled(this)) {
                            mSwipeRefreshLayout.setRefreshing(true)
                            presenter.refresh()
                            ToastUtils.showToast("正在扫描设备请稍候")
                        } else {
                            ToastUtils.showToast("需要打开位置权限才可以搜索到蓝牙设备")
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS)
                        }
                    } else {
                        ToastUtils.showToast("获取位置权限失败")
                    }
                }) {
                    ToastUtils.showToast("获取位置权限失败")
                }
        )
    }

    override fun complete() {
        TODO("not implemented")
    }

    /**
     * A null list only stops the spinner and keeps the current entries.
     */
    override fun onLocksLoaded(list: List<LockBean>?) {
        mSwipeRefreshLayout.setRefreshing(false)
        if (list != null) {
            // mList gets its own mutable copy, so locks merged in later by onActivityResult change
            // mList and reach the adapter through setData rather than altering the list passed in.
            mList = list.toMutableList()
            mAdapter.setData(list)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_EDIT_LOCK -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getSerializableExtra("INTENT_KEY_LOCK")?.let {
                        val lock = it as LockBean
                        LogUtils.debug("lock id ${lock.lockId}, lock number: ${lock.installInfo?.roomName}, lock address:${lock.installInfo?.masterAddress}")
                        // The edited lock replaces its old entry by id and is appended at the end,
                        // so with [A, B, C] and B edited the list becomes [A, C, B]; a lock not
                        // already listed is simply added. A result with no lock extra is ignored.
                        removeLock(lock.lockId)
                        mList.add(lock)
                        mAdapter.setData(mList)
                    }
                }
            }
            REQUEST_LOCATION_SETTINGS -> {
                if (requestCode == REQUEST_LOCATION_SETTINGS ) {
                    // resultCode is ignored; the location state is read again on return.
                    if (LocationUtils.isLocationEnabled(this)) {
                        mSwipeRefreshLayout.setRefreshing(true)
                        presenter.refresh()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any Bluetooth scan still running, since the BleManager instance is shared and
        // outlives this screen.
        BleManager.getInstance().cancelScan()
    }

    override fun createPresenter(): BluetoothSearchPresenter {
        return BluetoothSearchPresenter()
    }

    /**
     * Stops the spinner so a failed refresh does not leave it spinning.
     */
    override fun showError() {
        mSwipeRefreshLayout.setRefreshing(false)
        ToastUtils.showToast("服务器异常")
    }

}
