/*
 * Sends proxy requests for a lock to the remote repository from coroutines on the inherited scope,
 * and passes each raw response to the attached view.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyListCallback
import kotlinx.coroutines.launch

class RoomProxyPresenter : BasePresenter<KeyListCallback.Listener>(), KeyListCallback.Presenter {

    override fun addProxy(params: Map<String, Any?>) {
        scope.launch {
            val response = RemoteRepository.getInstance().addAgent(params)
            // The response goes to the view with no success-code check, and a null view means the
            // result is dropped.
            view?.onAddProxy(response)
        }
    }

    override fun getAllProxy(lockId: String?) {
        scope.launch {
            val response = RemoteRepository.getInstance().getAllProxy(lockId)
            view?.onGetAllProxy(response)
        }
    }
}
