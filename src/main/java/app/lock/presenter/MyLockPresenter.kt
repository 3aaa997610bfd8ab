/*
 * Loads the user's locks through RemoteRepository in coroutines on the presenter's scope.
 * fetchLocks passes the whole result to the view, while refreshLocks checks the result code first
 * and sends only the lock list on success.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.LockQueryCallback
import app.lock.ToastUtils
import kotlinx.coroutines.launch

class MyLockPresenter : BasePresenter<LockQueryCallback.Listener>(), LockQueryCallback.Presenter {

    override fun fetchLocks(params: Map<String, Any?>) {
        scope.launch {
            // The request runs even when no view is attached
            val result = RemoteRepository.getInstance().getMyLocks(params)
            // The view is read after the request returns, so a view detached meanwhile drops the
            // result.
            view?.onLockListLoaded(result)
        }
    }

    override fun refreshLocks(params: Map<String, Any?>) {
        scope.launch {
            RemoteRepository.getInstance().getMyLocks(params).let {
                if (it.code == 0) {
                    view?.onLocks(it.data?.lockInfoList)
                } else {
                    // The toast shows even when no view is attached, because the request and toast
                    // don't depend on view.
                    ToastUtils.showToast(it.message)
                    view?.showError()
                }
            }
        }
    }

}
