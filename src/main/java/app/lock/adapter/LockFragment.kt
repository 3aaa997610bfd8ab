/*
 * Shows the user's locks as a horizontal, paged list of cards and keeps that list in step with the
 * shared LockStore and with app-wide RxBus events. The presenter fetches pages: a first-page
 * result replaces both the adapter and the store, and a later page is appended to the store and
 * then redrawn from it. Tapping a card remembers that lock and its centre view, shows a loading
 * dialog and asks the presenter to open it; onLockStatus then hides the dialog, animates on
 * success and uploads an open record. Bus subscriptions become disposables of the base fragment,
 * and coroutines run in a MainScope cancelled in onDestroy. initViews reads views bound in
 * initState, so initState must have run first, or the lateinit access throws.
 */
package app.lock.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obtetec.base.ui.BaseMvpFragment
import app.util.LogUtils
import app.ui.animation.LockAnimator
import app.data.local.LockCache.LockDatabaseHolder
import app.network.RemoteRepository
import app.model.event.BlankEvent
import app.model.event.CodeEvent
import app.model.event.DeviceTokenEvent
import app.model.event.LockSelectedEvent
import app.model.event.PushMessageEvent
import app.lock.presenter.LockPresenter
import app.presenter.contract.LockCallback
import app.model.store.LockStore
import app.lock.DateUtils
import app.lock.DeviceInfo
import app.lock.LockUtils
import app.lock.RxBus
import app.lock.UserSession
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.OpenDoorRecordBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.ui.MainActivity
import com.obtetec.smartlock.ui.lock.LockLayoutManager
import com.obtetec.smartlock.ui.lock.MyLockActivity
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockFragment : BaseMvpFragment<LockPresenter>(), LockCallback.Listener {
  private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

  /**
   * Always requests page 1 with the fixed page size and the session phone, so pull-to-refresh, a
   * BlankEvent and a push-driven deletion all reload from the start.
   */
  fun refreshLocks() {
    val map: Map<String, Any?> = mapOf("page" to 1, "pageSize" to pageSize, "phoneNumber" to UserSession.instance.phone)
    presenter.load(map)
  }

  override fun complete() {
    TODO("not implemented")
  }

  override fun createPresenter(): LockPresenter {
    return LockPresenter()
  }

  /**
   * Each of these loggers records only the error message; under RxJava the error still ends the
   * subscription that raised it.
   */
  private object PushMessageErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
      LogUtils.error(e.message)
    }
  }

  private object CodeEventErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
      LogUtils.error(e.message)
    }
  }

  private object LockSelectedErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
      LogUtils.error(e.message)
    }
  }

  private object RefreshEventErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
      LogUtils.error(e.message)
    }
  }

  private object DeviceTokenErrorLogger : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
      LogUtils.error(e.message)
    }
  }

  private fun hideLoading() {
    (activity as MainActivity).hideLoading()
  }

  private fun loadNextPage() {
    // The store's page is the last loaded page. For example, page 2 requests page 3.
    val nextPage = LockStore.getInstance().getPage() + 1
    val map = mapOf<String, Any?>(
      "page" to nextPage,
      "pageSize" to pageSize,
      "phoneNumber" to UserSession.instance.phone
    )
    presenter.loadNext(map)
  }

  private fun showLoading(msg: String) {
    (activity as MainActivity).showLoading(msg)
  }

  private lateinit var mLockAdapter: LockCardAdapter

  /**
   * A page that comes back with exactly this many locks is taken as a sign that more may follow.
   */
  private var pageSize: Int = 100
  /**
   * Set only from the size of a received page, and cleared before a next-page request so further
   * scrolling cannot ask for the same page twice.
   */
  private var hasNextPage = false
  private lateinit var mEmptyView: View
  private lateinit var mErrorView: View
  private lateinit var mLoadingView: View
  private lateinit var mRecyclerView: RecyclerView

  override fun onLockListRefresh(response: ResponseBase<LockListWrapper>) {
    mSwipeRefreshLayout.isRefreshing = false
    mEmptyView.visibility = View.GONE
    mErrorView.visibility = View.GONE
    mLoadingView.visibility = View.GONE
    
    // Code 0 is success. A null or empty list shows the empty view, the store gets an empty list
    // in place of null, and hasNextPage ends false because null?.size == 100 is false.
    if (response.code == 0) {
      val lockInfoList = response.data?.lockInfoList
      if (lockInfoList.isNullOrEmpty()) {
        mEmptyView.visibility = View.VISIBLE
      }
      mLockAdapter.replaceAll(lockInfoList)
      LockStore.getInstance().replaceLocks(lockInfoList ?: listOf())
      // For example, 100 locks set it true and 37 set it false.
      hasNextPage = lockInfoList?.size == pageSize
    } else {
      // The store is emptied first so the adapter, fed from it, shows no cards under the error
      // view.
      LockStore.getInstance().clearLocks()
      mLockAdapter.replaceAll(LockStore.getInstance().getLocks())
      mErrorView.visibility = View.VISIBLE
    }
  }

  private var selectedLock: LockBean? = null
  private var centerCircleLayout: RelativeLayout? = null

  /**
   * Main-thread scope for the token upload and push-driven deletions.
   */
  private val coroutineScope = MainScope()

  private fun playCircleAnimation() {
    centerCircleLayout?.let { layout ->
      LockAnimator(layout).start()
    }
  }

  override fun initViews() {
    // Only scrolls when more than one lock is stored; the event's position is used directly as the
    // adapter index.
    addDisposable(RxBus.getInstance().toObservable(CodeEvent::class.java).subscribe({ codeEvent ->
      if (LockStore.getInstance().getLocks().size > 1) {
        mRecyclerView.smoothScrollToPosition(codeEvent.position)
      }
    }, CodeEventErrorLogger))

    // Redraws from the store without fetching, showing the empty view when it holds no locks.
    addDisposable(RxBus.getInstance().toObservable(LockSelectedEvent::class.java).subscribe({
      mEmptyView.visibility = View.GONE
      mErrorView.visibility = View.GONE
      val locks = LockStore.getInstance().getLocks()
      mLockAdapter.replaceAll(locks)
      if (locks.isEmpty()) {
        mEmptyView.visibility = View.VISIBLE
      }
    }, LockSelectedErrorLogger))

    addDisposable(RxBus.getInstance().toObservable(BlankEvent::class.java).subscribe({
      refreshLocks()
    }, RefreshEventErrorLogger))

    // A sticky subscription still receives a token posted before this fragment subscribed;
    // removing the sticky after the upload keeps a later subscriber from sending the same token
    // again.
    addDisposable(RxBus.getInstance().toObservableSticky(DeviceTokenEvent::class.java).subscribe({ event ->
      coroutineScope.launch {
        val body = mapOf<String, Any?>("phone" to UserSession.instance.phone, "deviceToken" to event.deviceToken, "deviceUuid" to DeviceInfo.getUuid(), "deviceType" to 1)
        val resp = RemoteRepository.getInstance().updateDeviceToken(body)
        LogUtils.debug("updateUmengDeviceToken response code is ${resp.code}")
        RxBus.getInstance().removeSticky(DeviceTokenEvent::class.java)
      }
    }, DeviceTokenErrorLogger))

    // Types other than 1 and 2 are ignored. A non-numeric msgtype makes toInt throw, which reaches
    // PushMessageErrorLogger.
    addDisposable(RxBus.getInstance().toObservable(PushMessageEvent::class.java).subscribe({ msg ->
      val type = msg.uMessageExtra["msgtype"]
      when (type?.toInt()) {
        // Type 1 passes both lock id and key id to the cache, type 2 only the lock id. Both delete
        // the lock row on the IO dispatcher and reload back on the main thread once the delete has
        // finished.
        1 -> {
          val lockId = msg.uMessageExtra["lockId"]
          val keyId = msg.uMessageExtra["keyId"]
          coroutineScope.launch {
            LockUtils.getInstance().removeCachedUser(lockId, keyId)
            withContext(Dispatchers.IO) { LockDatabaseHolder.getInstance().deleteLock(lockId) }
            refreshLocks()
          }
        }
        2 -> {
          val lockId = msg.uMessageExtra["lockId"]
          coroutineScope.launch {
            LockUtils.getInstance().removeCachedUser(lockId, null)
            withContext(Dispatchers.IO) { LockDatabaseHolder.getInstance().deleteLock(lockId) }
            refreshLocks()
          }
        }
      }
    }, PushMessageErrorLogger))

    // Needs the fragment's view to exist when this runs; the !! throws otherwise.
    val rightIcon: ImageView = view!!.findViewById(R.id.iv_actionbar_right)
    rightIcon.setOnClickListener { 
      val intent = Intent(activity, MyLockActivity::class.java)
      startActivity(intent)
    }
    mSwipeRefreshLayout.setOnRefreshListener {
      refreshLocks()
    }
  }


  override fun getLayoutId(): Int {
    return R.layout.fragment_lock
  }

  override fun initState(savedInstanceState: Bundle?) {
    mSwipeRefreshLayout = getViewById(R.id.lock_swipe_refresh_layout)
    mEmptyView = getViewById(R.id.view_empty)
    mErrorView = getViewById(R.id.view_error)
    mLoadingView = getViewById(R.id.view_loading)
    mRecyclerView = getViewById(R.id.lock_recycler_view)

    // Initialize adapter with card click callback
    mLockAdapter = LockCardAdapter { centerCircle, lock ->
      this.centerCircleLayout = centerCircle
      this.selectedLock = lock
      showLoading("正在连接")
      presenter.openLock(lock)
    }

    // RecyclerView Setup
    mRecyclerView.layoutManager = LockLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    mRecyclerView.adapter = mLockAdapter
    activity?.let { mRecyclerView.addItemDecoration(LockItemSpacingDecoration(it)) }
    // The last card coming into view asks for the next page, while the pages so far came full.
    mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The cast holds because a LockLayoutManager is set on this RecyclerView above.
        val last = (recyclerView.layoutManager as LockLayoutManager).findLastVisibleItemPosition()
        if (hasNextPage && last == mLockAdapter.itemCount - 1) {
          hasNextPage = false
          loadNextPage()
        }
      }
    })
  }

  /**
   * The first load waits until the base class has set up the presenter.
   */
  override fun initPresenter() {
    super.initPresenter()
    refreshLocks()
  }

  /**
   * The presenter and the coroutine scope are shut down before the base fragment finishes
   * destroying.
   */
  override fun onDestroy() {
    presenter.onDestroy()
    coroutineScope.cancel()
    super.onDestroy()
  }

  /**
   * A next page adds its locks after the shown ones, and the store's page then names it.
   */
  override fun onLockList(response: ResponseBase<LockListWrapper>) {
    val lockInfoList = response.data?.lockInfoList
    // A failed or empty page leaves hasNextPage false, as it was cleared before the request, so no
    // more pages are asked for until a refresh.
    if (response.code == 0 && !lockInfoList.isNullOrEmpty()) {
      LockStore.getInstance().addLocks(lockInfoList)
      LockStore.getInstance().nextPage()
      mLockAdapter.replaceAll(LockStore.getInstance().getLocks())
      hasNextPage = lockInfoList.size == pageSize
    }
  }

  /**
   * Status 0 plays the animation; every status except -8 is uploaded as an open record.
   */
  override fun onLockStatus(status: Int, battery: Byte?) {
    LogUtils.debug("OpenDoorResult status ${status}")
    hideLoading()
    if (status == 0) playCircleAnimation()
    if (status != -8) {
      // Upload open record
      val record = OpenDoorRecordBean()
      record.lockId = selectedLock?.lockId
      record.userId = selectedLock?.keyBean?.userId
      // Formatted in the device's time zone, like the records the lock itself keeps.
      record.openTime = DateUtils.formatTime(DateUtils.getGMT8Millis())
      record.openMode = 3
      record.status = status
      // Kotlin's toString on a null Byte gives the text "null", and that text is sent in that
      // case.
      val map = mapOf<String, Any>(
        "deviceLogsDtoList" to listOf<OpenDoorRecordBean>(record),
        "deviceElectricity" to battery.toString()
      )
      presenter.uploadRecords(map)
    }
  }

  override fun start() {
  }
}
