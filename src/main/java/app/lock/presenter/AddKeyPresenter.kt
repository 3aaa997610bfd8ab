package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.DeviceCallback
import kotlinx.coroutines.launch

class AddKeyPresenter : BasePresenter<DeviceCallback.Listener>(), DeviceCallback.Presenter {

    override fun submit(m: Map<String, Any?>) {
        scope.launch{
            // The request is sent even when no view is attached
            val response = RemoteRepository.getInstance().registerDevice(m)
            // A null view here means the response is discarded and not retried.
            view?.onResponse(response)
        }
    }
}
