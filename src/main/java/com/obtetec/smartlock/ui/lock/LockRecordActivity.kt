/*
 * Lists a lock's open-door records through OpenDoorRecordPresenter, 20 to a page. refresh asks for
 * page 1 and onRecords replaces the list; the scroll listener asks for mPage + 1 and onRecordsMore
 * appends. mLoading allows only one request in flight, and mTotalCount from each reply decides
 * when paging stops. The empty, error and loading views are changed only by the first-page reply.
 */
package com.obtetec.smartlock.ui.lock

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.DateUtils
import app.lock.ToastUtils
import app.lock.adapter.OpenRecordAdapter
import app.lock.presenter.OpenDoorRecordPresenter
import app.presenter.contract.OpenRecordCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.OpenDoorRecordWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 开门记录：按天分组，下拉刷新，滑到底部加载下一页
 */
class LockRecordActivity : BaseMVPActivity<OpenDoorRecordPresenter>(), OpenRecordCallback.Listener {

    private var mLockId: String? = null
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mEmptyView: View
    private lateinit var mErrorView: View
    private lateinit var mLoadingView: View
    private lateinit var mAdapter: OpenRecordAdapter
    // 已加载的页数、记录总数，以及是否有请求未返回
    private var mPage = 0
    private var mTotalCount = 0
    private var mLoading = false

    override fun getContentId() = R.layout.activity_lock_record

    override fun bindPresenter() = OpenDoorRecordPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        // Null when the Intent carries no id, and still sent as deviceId in that case.
        mLockId = intent.getStringExtra("INTENT_KEY_LOCK_ID")
        // The holder compares these with the date part of openTime, so they take its format.
        val now = System.currentTimeMillis()
        // Today's and yesterday's dates are taken once, when the screen opens. Yesterday is 24 *
        // 60 * 60 * 1000 = 86400000 ms earlier, and the time part after the space is dropped. A
        // screen left open past midnight keeps the old pair.
        mAdapter = OpenRecordAdapter(
            DateUtils.formatTime(now).split(" ")[0],
            DateUtils.formatTime(now - 24 * 60 * 60 * 1000).split(" ")[0]
        )
    }

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "开门记录"
        mSwipeRefreshLayout = findViewById(R.id.lock_record_swipe_refresh)
        mEmptyView = findViewById(R.id.view_empty)
        mErrorView = findViewById(R.id.view_error)
        mLoadingView = findViewById(R.id.view_loading)
        val recyclerView = findViewById<RecyclerView>(R.id.lock_record_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires when the list cannot scroll further down, no request is pending, and fewer
                // rows are shown than the server total. Example: a total of 45 first loads 20
                // rows, then page 2 brings it to 40 and page 3 to 45. At that point 45 < 45 is
                // false and paging stops.
                if (!recyclerView.canScrollVertically(1) && !mLoading && mAdapter.size < mTotalCount) {
                    mLoading = true
                    presenter.fetchMoreRecords(pageParams(mPage + 1))
                }
            }
        })
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        mSwipeRefreshLayout.setOnRefreshListener { refresh() }
    }

    override fun processLogic() {
        refresh()
    }

    private fun refresh() {
        // Set before the request so that reaching the bottom meanwhile cannot start a page request
        // alongside it. mPage is reset only when the reply succeeds.
        mLoading = true
        presenter.fetchRecords(pageParams(1))
    }

    private fun pageParams(page: Int) = mapOf<String, Any?>("deviceId" to mLockId, "page" to page, "pageSize" to 20)

    // 第一页：替换列表
    override fun onRecords(response: ResponseBase<OpenDoorRecordWrapper>) {
        mLoading = false
        mSwipeRefreshLayout.isRefreshing = false
        mLoadingView.visibility = View.GONE
        if (response.code == 0) {
            val records = response.data?.openDoorRecordList
            mPage = 1
            mTotalCount = response.data?.totalCount ?: 0
            mErrorView.visibility = View.GONE
            mEmptyView.visibility = if (records.isNullOrEmpty()) View.VISIBLE else View.GONE
            mAdapter.replaceAll(records)
        } else {
            // A failed refresh keeps any rows already shown, and shows the error view only over an
            // empty list.
            mErrorView.visibility = if (mAdapter.size == 0) View.VISIBLE else View.GONE
            ToastUtils.showToast(response.message)
        }
    }

    // 下一页：接在后面
    override fun onRecordsMore(response: ResponseBase<OpenDoorRecordWrapper>) {
        mLoading = false
        val records = response.data?.openDoorRecordList
        if (response.code == 0 && records != null) {
            // mPage moves only on success, so after a failure the next scroll to the bottom asks
            // for the same page again.
            mPage++
            mTotalCount = response.data?.totalCount ?: 0
            mAdapter.addAll(records)
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun complete() {
    }
}
