package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.DeviceCallback
import kotlinx.coroutines.launch

class AddKeyPresenter : BasePresenter<DeviceCallback.Listener>(), DeviceCallback.Presenter {

    override fun submit(params: Map<String, Any?>) {
        scope.launch{
            // The request is sent even when no view is attached
            val response = RemoteRepository.getInstance().addTenant(params)
            // A null view here means the response is discarded and not retried.
            view?.onResponse(response)
        }
    }
}
