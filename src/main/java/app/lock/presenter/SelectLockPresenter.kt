package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyDetailCallback
import app.lock.ToastUtils
import kotlinx.coroutines.launch

class SelectLockPresenter : BasePresenter<KeyDetailCallback.Listener>(), KeyDetailCallback.Presenter {

    override fun bindLock(lockId: String?, phone: String?) {
        scope.launch {
            val response = RemoteRepository.getInstance().bindLock(lockId, phone)
            view?.onKey(response)
        }
    }

    override fun load(phone: String) {
        scope.launch {
            val response = RemoteRepository.getInstance().unbindLocks(phone)
            // Only code 0 counts as success; any other code shows response.message and reports
            // failure, so data never reaches the view on error.
            if (response.code == 0) {
                view?.onKeyLocks(response.data)
            } else {
                ToastUtils.showToast(response.message)
                view?.showError()
            }
        }
    }
}
