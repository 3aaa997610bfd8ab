package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyListCallback
import kotlinx.coroutines.launch

class RoomProxyPresenter : BasePresenter<KeyListCallback.Listener>(), KeyListCallback.Presenter {

    override fun addProxy(params: Map<String, Any?>) {
        scope.launch {
            val base = RemoteRepository.getInstance().getDevices(params)
            view?.onAddProxy(base)
        }
    }

    /**
     * If no view is attached when the request finishes, the result is discarded rather than
     * queued.
     */
    override fun getAllProxy(pwdId: String?) {
        scope.launch {
            val base = RemoteRepository.getInstance().getAllProxy(pwdId)
            view?.onGetAllProxy(base)
        }
    }
}
