package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyDetailCallback
import app.lock.ToastUtils
import kotlinx.coroutines.launch

class SelectLockPresenter : BasePresenter<KeyDetailCallback.Listener>(), KeyDetailCallback.Presenter {

    override fun checkIn(lockId: String?, phone: String?) {
        scope.launch {
            val response = RemoteRepository.getInstance().setupDeviceCheckIn(lockId, phone)
            view?.onCheckedIn(response)
        }
    }

    override fun loadVacantLocks(phone: String) {
        scope.launch {
            val response = RemoteRepository.getInstance().masterNoCheckIn(phone)
            // Only code 0 counts as success; any other code shows response.message and reports
            // failure, so data never reaches the view on error.
            if (response.code == 0) {
                view?.onVacantLocks(response.data)
            } else {
                ToastUtils.showToast(response.message)
                view?.showError()
            }
        }
    }
}
