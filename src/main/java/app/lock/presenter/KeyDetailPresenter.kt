/*
 * takeBack and preTakeBack each launch a coroutine in the presenter's scope that passes the params
 * unchanged to RemoteRepository. The result goes to the matching view callback and is dropped when
 * no view is attached.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.BindCallback
import kotlinx.coroutines.launch

class KeyDetailPresenter:BasePresenter<BindCallback.Listener>(),BindCallback.Presenter {

    override fun takeBack(params: Map<String, Any?>) {
        scope.launch {
            view?.onTakenBack(RemoteRepository.get().recoveryKeyByOnly(params))
        }
    }

    override fun preTakeBack(params: Map<String, Any?>) {
        scope.launch {
            view?.onPreTakeBack(RemoteRepository.get().preRecoveryKeyByOnly(params))
        }
    }
}
