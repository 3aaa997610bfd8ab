/*
 * Lists the invalid keys of one lock and deletes them. onResume calls reloadData, the presenter
 * answers in onInvalidKeysLoaded, and that method rebuilds keyList for the adapter. Tapping delete
 * first removes the key from the lock through LockUtils.deleteUser. Only if the lock succeeds does
 * the presenter delete it on the server, and onKeyDeleted or onBlueKeyDeleted then drop the row at
 * selectedIndex. keyList and selectedIndex are shared between these steps, so the index recorded
 * at tap time decides which row is removed later.
 */
package app.lock.ui.key

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.base.util.DensityUtils
import app.lock.LockUtils
import app.lock.SpaceItemDecoration
import app.lock.ToastUtils
import com.obtetec.smartlock.R
import com.obtetec.smartlock.model.bean.BaseKeyWrapper
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.KeyWrapper
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.ui.usermanager.UserManagerActivity

class UserManagerInvalidKeyFragment : BaseLockUserFragment() {

    lateinit var mRecyclerView:RecyclerView
    lateinit var mAdapter:KeyItemAdapter
    /**
     * Holds the KeyWrapper entries first and then the BlueKeyWrapper entries from the last load.
     * Adapter positions index straight into it.
     */
    private var keyList:MutableList<BaseKeyWrapper>? = null
    /**
     * The position of the most recent delete tap. Both deletion callbacks remove this index.
     */
    private var selectedIndex = 0

    override fun initState(savedInstanceState: Bundle?) {
        super.initState(savedInstanceState)
        mRecyclerView = getViewById(R.id.user_manager_invalidate_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        if (activity != null) {
            mAdapter = KeyItemAdapter(activity!!) { position ->
                selectedIndex = position
                // The adapter position maps directly onto keyList, so the item type decides which
                // deletion path runs.
                val item = keyList?.get(position)
                if (item is KeyWrapper) {
                    val lockBean = LockBean()
                    lockBean.lockId = item.keyInfo?.lockId
                    lockBean.mac = lockMac
                    lockBean.keyBean = item.keyInfo
                    (activity as UserManagerActivity).showLoading("正在删除...")
                    // The lock is cleared before the server call. On a lock failure this branch
                    // dismisses the loading dialog itself, because no presenter callback will
                    // follow.
                    LockUtils.getInstance().deleteUser(lockBean) { code, bean ->
                        // 0 and 10 both count as a successful clear on the lock
                        if (code == 0 || code == 10) {
                            // Normal keys are identified to the server by device id, the
                            // authorised user's id as phoneNumber, and the key's user id as
                            // ownerPhoneNumber.
                            presenter.deleteKey(mapOf(Pair("deviceId", lockBean.lockId), Pair("phoneNumber", item.keyInfo?.authUserId),
                                    Pair("ownerPhoneNumber", item.keyInfo?.userId)))
                        } else {
                            ToastUtils.showToast("删除失败，错误码$code")
                            (activity as UserManagerActivity).dismissLoading()
                        }
                    }
                } else if (item is BlueKeyWrapper) {
                    val lockBean = LockBean()
                    lockBean.lockId = item.blueKeyInfo?.lockId
                    lockBean.mac = lockMac
                    // Blue keys become a key bean so the same deleteUser call can remove them from
                    // the lock.
                    lockBean.keyBean = item.blueKeyInfo?.toKeyBean()
                    (activity as UserManagerActivity).showLoading("正在删除...")
                    LockUtils.getInstance().deleteUser(lockBean) { code, bean ->
                        if (code == 0 || code == 10) {
                            // Blue keys are identified instead by device id, blue key id and the
                            // owner's phone number.
                            presenter.deleteBlueKey(mapOf(Pair("deviceId", lockBean.lockId), Pair("bindKeyId", item.blueKeyInfo?.blueKeyId),
                                    Pair("owerUserPhone", item.ownerUserInfo?.phoneNumber)))
                        } else {
                            ToastUtils.showToast("删除失败，错误码$code")
                            (activity as UserManagerActivity).dismissLoading()
                        }
                    }
                }
            }
            mRecyclerView.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(activity!!, 15f).toInt()))
            mRecyclerView.adapter = mAdapter
        }
    }

    override fun onBlueKeyDeleted(response: ResponseBase<Any>) {
        (activity as UserManagerActivity).dismissLoading()
        if (response.code == 0) {
            // Example: with three rows and a tap at index 1, success leaves two rows and refreshes
            // the adapter with them.
            keyList?.removeAt(selectedIndex)
            mAdapter.setData(keyList)
            // Removing the last row shows the empty view. A failed response keeps the list
            // unchanged and only shows a toast.
            if (keyList == null || keyList?.size == 0) {
                emptyView.visibility = View.VISIBLE
            }
        } else {
            ToastUtils.showToast("删除钥匙失败，${response.message}")
        }
    }

    /**
     * Mirrors onBlueKeyDeleted for normal keys, with the same index removal and empty check.
     */
    override fun onKeyDeleted(response: ResponseBase<Any>) {
        (activity as UserManagerActivity).dismissLoading()
        if (response.code == 0) {
            keyList?.removeAt(selectedIndex)
            mAdapter.setData(keyList)
            if (keyList == null || keyList?.size == 0) {
                emptyView.visibility = View.VISIBLE
            }
        } else {
            ToastUtils.showToast("删除钥匙失败，${response.message}")
        }
    }

    override fun onInvalidKeysLoaded(response: ResponseBase<KeyListWrapper>) {
        // Every load result hides the refresh spinner and the loading, error and empty views
        // before the outcome is shown.
        swipeRefreshLayout.isRefreshing = false
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        emptyView.visibility = View.GONE
        if (response.code == 0) {
            // Each successful load builds a new list. Example: two keys and one blue key give
            // three rows, with the blue key at index 2.
            keyList = mutableListOf()
            response.data?.keyWrapperList?.let {
                keyList?.addAll(it)
            }
            response.data?.blueKeyWrapperList?.let {
                keyList?.addAll(it)
            }
            if (keyList == null || keyList?.size == 0) {
                emptyView.visibility = View.VISIBLE
            }
            mAdapter.setData(keyList)
        } else {
            // On an error code, old rows are cleared so stale keys are not shown beside the error
            // view.
            mAdapter.clearData()
            errorView.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list each time the page becomes active again.
        reloadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the shared LockUtils instance when this fragment is destroyed.
        LockUtils.getInstance().shutdown()
    }

    override fun reloadData() {
        presenter.loadInvalidateKeys(lockId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_manager_invalidate
    }

    override fun getPageTitle(): String {
        return "失效钥匙"
    }


}
