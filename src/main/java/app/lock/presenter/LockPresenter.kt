/*
 * Opens a door through LockUtils and reports the resulting status and power to the view, uploads
 * records, and fetches lock lists from the remote repository. load and loadNext send the same
 * request and differ only in which view callback receives the list: onLockListRefresh or
 * onLockList.
 */
package app.lock.presenter

import app.data.local.LockCache
import app.lock.LockUtils
import app.network.RemoteRepository
import app.presenter.contract.LockCallback
import com.obtetec.smartlock.model.bean.LockBean
import kotlinx.coroutines.launch

class LockPresenter : BasePresenter<LockCallback.Listener>(), LockCallback.Presenter {

    override fun openLock(lockBean: LockBean) {
        LockUtils.getInstance().openDoor(lockBean) { status, result ->
            // Status 4 removes the cached lock and its key
            if (status == 4) {
                LockCache.LockDatabaseHolder.getInstance().deleteLock(lockBean.lockId)
                LockCache.LockDatabaseHolder.getInstance().deleteKey(lockBean.lockId, lockBean.keyBean?.keyId)
            }
            // Power is null when the callback supplies no result.
            view?.onLockStatus(status, result?.power)
        }
    }

    override fun uploadRecords(params: Map<String, Any?>) {
        scope.launch {
            // The upload's return value is not used and the view is not notified.
            RemoteRepository.getInstance().uploadRecord(params)
        }
    }

    override fun load(params: Map<String, Any?>) {
        scope.launch {
            view?.apply {
                onLockListRefresh(RemoteRepository.getInstance().getMyLocks(params))
            }
        }
    }

    override fun loadNext(params: Map<String, Any?>) {
        scope.launch {
            view?.apply {
                onLockList(RemoteRepository.getInstance().getMyLocks(params))
            }
        }
    }

    override fun onDestroy() {
        LockUtils.getInstance().shutdown()
    }
}
