/*
 * Paged message list. refresh, run on open and on pull-down, asks for page 1, and onMessages
 * replaces the list and resets mPage and mTotalCount. Scrolling to the bottom asks for page mPage
 * + 1, and onMoreMessages appends it. mLoading is set before every request and cleared in both
 * callbacks, so only one request is outstanding at a time.
 */
package com.obtetec.smartlock.ui.push

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.presenter.MessageCenterPresenter
import app.presenter.contract.PushCallback
import app.ui.messagecenter.MessageCenterAdapter
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.PushMsgWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 消息中心：推送消息，下拉刷新，滑到底部加载下一页
 */
class MessageCenterActivity : BaseMVPActivity<MessageCenterPresenter>(), PushCallback.Listener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mEmptyView: View
    private lateinit var mErrorView: View
    private lateinit var mLoadingView: View
    private val mAdapter = MessageCenterAdapter()
    // 已加载的页数、消息总数，以及是否有请求未返回
    private var mPage = 0
    private var mTotalCount = 0
    private var mLoading = false

    override fun getContentId() = R.layout.activity_message_center

    override fun bindPresenter() = MessageCenterPresenter()

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "消息中心"
        mSwipeRefreshLayout = findViewById(R.id.message_center_swipe_refresh)
        mEmptyView = findViewById(R.id.view_empty)
        mErrorView = findViewById(R.id.view_error)
        mLoadingView = findViewById(R.id.view_loading)
        val recyclerView = findViewById<RecyclerView>(R.id.message_center_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: 20 items shown, a total of 45, at the bottom and not loading requests
                // page 2. Once 45 items are shown, no further page is requested.
                if (!recyclerView.canScrollVertically(1) && !mLoading && mAdapter.size < mTotalCount) {
                    // Set before the request, because onScrolled keeps firing while at the bottom
                    // and would otherwise send the same page again.
                    mLoading = true
                    presenter.loadMoreMessages(pageParams(mPage + 1))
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
        // Also blocks bottom-scroll loads while page 1 is on its way, so an old page cannot be
        // appended to a list that is about to be replaced.
        mLoading = true
        presenter.loadMessages(pageParams(1))
    }

    private fun pageParams(page: Int) =
        mapOf<String, Any?>("phoneNumber" to UserSession.getInstance().phone, "page" to page, "pageSize" to 20)

    // 第一页：替换列表
    override fun onMessages(response: ResponseBase<PushMsgWrapper>) {
        mLoading = false
        mSwipeRefreshLayout.isRefreshing = false
        mLoadingView.visibility = View.GONE
        if (response.code == 0) {
            val messages = response.data?.pushMsgList
            // Reset to 1 because the list now holds only the first page.
            mPage = 1
            mTotalCount = response.data?.totalCount ?: 0
            mErrorView.visibility = View.GONE
            mEmptyView.visibility = if (messages.isNullOrEmpty()) View.VISIBLE else View.GONE
            mAdapter.replaceAll(messages)
        } else {
            // The error view appears only when there is nothing to show. Messages already loaded
            // stay visible, and the toast reports the failure.
            mErrorView.visibility = if (mAdapter.size == 0) View.VISIBLE else View.GONE
            ToastUtils.showToast(response.message)
        }
    }

    // 下一页：接在后面
    override fun onMoreMessages(response: ResponseBase<PushMsgWrapper>) {
        mLoading = false
        val messages = response.data?.pushMsgList
        // A null list counts as a failure, so mPage does not advance past a page that was not
        // added.
        if (response.code == 0 && messages != null) {
            mPage++
            mTotalCount = response.data?.totalCount ?: 0
            mAdapter.addAll(messages)
        } else {
            ToastUtils.showToast(response.message)
        }
    }

    override fun complete() {
    }
}
