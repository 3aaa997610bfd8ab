package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyDetailCallback
import app.lock.ToastUtils
import kotlinx.coroutines.launch

class SelectLockPresenter : BasePresenter<KeyDetailCallback.Listener>(), KeyDetailCallback.Presenter {

    override fun bindLock(id: String?, shareKeys: String?) {
        scope.launch {
            val base = RemoteRepository.getInstance().bindLock(id, shareKeys)
            view?.onKey(base)
        }
    }

    override fun load(phone: String) {
        scope.launch {
            val base = RemoteRepository.getInstance().unbindLocks(phone)
            // Only code 0 counts as success; any other code shows base.message and reports
            // failure, so data never reaches the view on error.
            if (base.code == 0) {
                view?.onKeyLocks(base.data)
            } else {
                ToastUtils.showToast(base.message)
                view?.showError()
            }
        }
    }
}
