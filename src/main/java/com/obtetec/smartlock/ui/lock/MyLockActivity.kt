/*
 * Lists the user's locks. The first load goes through fetchLocks to onLockListLoaded, which hides
 * the loading view and shows the error view on a nonzero code. Pull-to-refresh goes through
 * refreshLocks to onLocks, or to showError, and both stop the spinner. Both paths fill the adapter
 * through showLocks. Tapping a row hands the whole list to LockStore, posts LockSelectedEvent and
 * CodeEvent on RxBus, and closes the screen.
 */
package com.obtetec.smartlock.ui.lock

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.lock.RxBus
import app.lock.ToastUtils
import app.lock.UserSession
import app.lock.adapter.LockListAdapter
import app.lock.presenter.MyLockPresenter
import app.model.event.CodeEvent
import app.model.event.LockSelectedEvent
import app.model.store.LockStore
import app.presenter.contract.LockQueryCallback
import com.obtetec.base.BaseMVPActivity
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * 门锁列表：点选一把锁后回到首页并滚动到它
 */
class MyLockActivity : BaseMVPActivity<MyLockPresenter>(), LockQueryCallback.Listener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mEmptyView: View
    private lateinit var mErrorView: View
    private lateinit var mLoadingView: View
    /**
     * Created with the activity. Its items are also the list that is stored when a row is tapped.
     */
    private val mAdapter = LockListAdapter()

    override fun getContentId() = R.layout.activity_my_lock

    override fun bindPresenter() = MyLockPresenter()

    override fun initWidget() {
        findViewById<TextView>(R.id.tv_actionbar_title).text = "门锁列表"
        mSwipeRefreshLayout = findViewById(R.id.my_lock_swipe_refresh)
        mEmptyView = findViewById(R.id.view_empty)
        mErrorView = findViewById(R.id.view_error)
        mLoadingView = findViewById(R.id.view_loading)
        val recyclerView = findViewById<RecyclerView>(R.id.my_lock_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_actionbar_left).setOnClickListener { finish() }
        mSwipeRefreshLayout.setOnRefreshListener { presenter.refreshLocks(pageParams()) }
        mAdapter.setOnItemClickListener { _, position ->
            // 首页换成这份列表，再滚动到选中的门锁
            LockStore.getInstance().replaceLocks(mAdapter.items)
            RxBus.getInstance().post(LockSelectedEvent(mAdapter.getItem(position)))
            RxBus.getInstance().post(CodeEvent(position))
            finish()
        }
    }

    override fun processLogic() {
        presenter.fetchLocks(pageParams())
    }

    // 与首页同样一次取 100 把
    private fun pageParams() = mapOf<String, Any?>(
        "page" to 1,
        "pageSize" to 100,
        "phoneNumber" to UserSession.getInstance().phone
    )

    override fun onLockListLoaded(response: ResponseBase<LockListWrapper>) {
        mLoadingView.visibility = View.GONE
        if (response.code == 0) {
            showLocks(response.data?.lockInfoList)
        } else {
            // On failure the adapter keeps whatever it showed before, and the error view is laid
            // over it.
            mErrorView.visibility = View.VISIBLE
            ToastUtils.showToast(response.message)
        }
    }

    override fun onLocks(locks: List<LockBean>?) {
        mSwipeRefreshLayout.isRefreshing = false
        showLocks(locks)
    }

    /**
     * A null or empty list shows the empty view. The error view is hidden in both cases, because a
     * list did arrive.
     */
    private fun showLocks(locks: List<LockBean>?) {
        mErrorView.visibility = View.GONE
        mEmptyView.visibility = if (locks.isNullOrEmpty()) View.VISIBLE else View.GONE
        mAdapter.replaceAll(locks)
    }

    /**
     * Only the refresh spinner is stopped. The list and the views stay as they were.
     */
    override fun showError() {
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * Empty, because every result path above already resets its own views.
     */
    override fun complete() {
    }
}
