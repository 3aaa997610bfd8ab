package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.BindCallback
import kotlinx.coroutines.launch

class KeyDetailPresenter:BasePresenter<BindCallback.Listener>(),BindCallback.Presenter {

    override fun disable(params: Map<String, Any?>) {
        scope.launch {
            // The result is dropped if no view is attached when the request returns.
            view?.onDisable(RemoteRepository.get().deleteKey(params))
        }
    }

    override fun enable(params: Map<String, Any?>) {
        scope.launch {
            // The result is dropped if no view is attached when the request returns.
            view?.onEnable(RemoteRepository.get().getLockDetail(params))
        }
    }
}
