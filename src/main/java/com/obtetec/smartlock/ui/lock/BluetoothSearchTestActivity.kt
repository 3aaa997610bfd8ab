/*
 * Lists nearby locks from BluetoothSearchPresenter and starts LockTestActivity2 with the chosen
 * ones. Scanning begins only after processLogic gets the permissions granted. Results arrive in
 * onLocksLoaded, which replaces the list and empties the selection. In single mode a row tap tests
 * that lock at once. The action-bar button switches to multi mode, where checkboxes fill
 * mSelectedLocks and the start button tests the whole set.
 */
package com.obtetec.smartlock.ui.lock

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.AppPrefs
import app.lock.ToastUtils
import app.lock.adapter.CheckableLockAdapter
import app.lock.presenter.BluetoothSearchPresenter
import app.presenter.contract.LockListCallback
import com.google.gson.Gson
import com.obtetec.base.BaseMVPActivity
import com.obtetec.permission.PermissionRequester
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean

/**
 * 选择需要测试的门锁：点一把锁直接测试，或多选后一起测试。选择会保存下来，下次可直接使用。
 */
class BluetoothSearchTestActivity : BaseMVPActivity<BluetoothSearchPresenter>(), LockListCallback.Listener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mBtnStart: TextView
    private var mIsMulti = false
    private val mSelectedLocks = HashSet<LockBean>()
    /**
     * The first two lambdas read mIsMulti and mSelectedLocks each time they are called, so the
     * adapter always sees the current mode and selection. The third lambda is the only place the
     * set changes row by row.
     */
    private val mAdapter = CheckableLockAdapter({ mIsMulti }, { it in mSelectedLocks }) { position, isChecked ->
        if (isChecked) mSelectedLocks.add(getLock(position)) else mSelectedLocks.remove(getLock(position))
    }

    override fun getContentId() = R.layout.activity_bluetooth_search_test

    override fun bindPresenter() = BluetoothSearchPresenter()

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "选择测试门锁"
        findViewById<ImageView>(R.id.iv_actionbar_right).apply {
            setImageResource(R.drawable.ico_multi_select)
            visibility = View.VISIBLE
        }
        mSwipeRefreshLayout = findViewById(R.id.bluetooth_search_test_swipe)
        mBtnStart = findViewById(R.id.bluetooth_search_test_btn_start)
        val recyclerView = findViewById<RecyclerView>(R.id.bluetooth_search_test_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        // 切换单选 / 多选
        findViewById<ImageView>(R.id.iv_actionbar_right).setOnClickListener {
            mIsMulti = !mIsMulti
            // The selection is dropped on every switch. notifyDataSetChanged then redraws every
            // row so each checkbox matches the new mode and the now empty set.
            mSelectedLocks.clear()
            mBtnStart.visibility = if (mIsMulti) View.VISIBLE else View.GONE
            mAdapter.notifyDataSetChanged()
        }
        mAdapter.setOnItemClickListener { view, position ->
            if (mIsMulti) {
                // Only the checkbox changes here; mSelectedLocks follows through the check
                // callback given to the adapter.
                view.findViewById<CheckBox>(R.id.bluetooth_search_checkbox).toggle()
            } else {
                startTest(hashSetOf(getLock(position)))
            }
        }
        mBtnStart.setOnClickListener {
            if (mSelectedLocks.isEmpty()) {
                ToastUtils.showToast("请选择需要测试的门锁")
            } else {
                // A copy is passed, so later clears of mSelectedLocks do not touch the set handed
                // to startTest.
                startTest(HashSet(mSelectedLocks))
            }
        }
        mSwipeRefreshLayout.setOnRefreshListener { presenter.refresh() }
    }

    override fun processLogic() {
        // 扫描前需要定位权限（Android 12 起还要蓝牙扫描和连接权限）
        addDisposable(PermissionRequester(this)
            .request(*if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
                else arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION))
            .subscribe { granted ->
                if (granted) {
                    mSwipeRefreshLayout.isRefreshing = true
                    presenter.refresh()
                } else {
                    ToastUtils.showToast("获取位置权限失败")
                }
            })
    }

    private fun getLock(position: Int): LockBean = mAdapter.getItem(position)

    private fun startTest(locks: HashSet<LockBean>) {
        // The set is saved as JSON before the test screen opens, so the selection can be read back
        // from AppPrefs later. A single-lock test overwrites any earlier saved set.
        AppPrefs.setTestOpenLocks(Gson().toJson(locks))
        val intent = Intent(this, LockTestActivity2::class.java)
        intent.putExtra("SELECTED_LOCKS_FOR_TEST", locks)
        startActivity(intent)
    }

    override fun onLocksLoaded(locks: List<LockBean>?) {
        mSwipeRefreshLayout.isRefreshing = false
        // Emptied because the rows the selection was built from have just been replaced.
        mSelectedLocks.clear()
        mAdapter.replaceAll(locks)
        if (locks.isNullOrEmpty()) {
            ToastUtils.showToast("附近没有门锁")
        }
    }

    override fun showError() {
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun complete() {
    }
}
