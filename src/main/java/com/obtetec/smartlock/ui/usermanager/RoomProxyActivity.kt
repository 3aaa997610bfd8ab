/*
 * Lists the proxies of one lock, identified by the INTENT_KEY_LOCK_ID extra. The list loads once
 * in processLogic, again on pull-to-refresh, and again when the add screen returns RESULT_OK.
 * Every load ends in onGetAllProxy, which resets the refresh spinner and the status views before
 * showing the data, the empty view or the error view.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.presenter.RoomProxyPresenter
import app.lock.ui.key.KeyAdapter
import app.presenter.contract.KeyListCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 一把锁的代理人列表；“+”新增代理人，回来后重新加载。
 */
class RoomProxyActivity : BaseMVPActivity<RoomProxyPresenter>(), KeyListCallback.Listener {

    private var lockId: String? = null

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mAdapter: KeyAdapter
    private lateinit var mEmptyView: View
    private lateinit var mLoadingView: View
    private lateinit var mErrorView: View

    override fun getContentId() = R.layout.activity_room_proxy

    override fun bindPresenter() = RoomProxyPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        lockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "代理人"
        findViewById<ImageView>(R.id.iv_actionbar_right).setImageResource(R.drawable.ic_add_black_24dp)
        findViewById<ImageView>(R.id.iv_actionbar_right).visibility = View.VISIBLE
        mSwipeRefreshLayout = findViewById(R.id.room_proxy_swipe_refresh)
        val recyclerView = findViewById<RecyclerView>(R.id.room_proxy_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = KeyAdapter()
        recyclerView.adapter = mAdapter
        mEmptyView = findViewById(R.id.view_empty)
        mLoadingView = findViewById(R.id.view_loading)
        mErrorView = findViewById(R.id.view_error)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_actionbar_right).setOnClickListener {
            val intent = Intent(this, ProxyPersonInsertActivity::class.java)
            intent.putExtra("INTENT_KEY_LOCK_ID", lockId)
            // Started for a result so that onActivityResult can reload the list after a proxy was
            // added.
            startActivityForResult(intent, REQUEST_CODE_ADD)
        }
        mSwipeRefreshLayout.setOnRefreshListener { presenter.getAllProxy(lockId) }
    }

    override fun processLogic() {
        presenter.getAllProxy(lockId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add or any other request code leaves the list as it is.
        if (requestCode == REQUEST_CODE_ADD && resultCode == Activity.RESULT_OK) {
            presenter.getAllProxy(lockId)
        }
    }

    override fun onGetAllProxy(response: ResponseBase<KeyListWrapper>) {
        // All status views are hidden first, so at most one of them is visible after this call.
        mSwipeRefreshLayout.isRefreshing = false
        mLoadingView.visibility = View.GONE
        mEmptyView.visibility = View.GONE
        mErrorView.visibility = View.GONE
        if (response.code == 0) {
            val list = response.data?.keyWrapperList
            // A null or empty list still goes to replaceAll, so any old rows are replaced while
            // the empty view shows.
            if (list.isNullOrEmpty()) {
                mEmptyView.visibility = View.VISIBLE
            }
            mAdapter.replaceAll(list)
        } else {
            // On an error code the old rows are cleared, so the error view does not sit over stale
            // entries.
            mAdapter.clear()
            mErrorView.visibility = View.VISIBLE
        }
    }

    override fun onAddProxy(response: ResponseBase<Any>) {
    }

    override fun complete() {
    }

    companion object {
        /**
         * Request code that onActivityResult matches to tell the add screen's result apart from
         * others.
         */
        const val REQUEST_CODE_ADD = 0x100
    }
}
