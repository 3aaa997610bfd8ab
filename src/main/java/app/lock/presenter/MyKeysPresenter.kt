package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.AuthCallback
import kotlinx.coroutines.launch

class MyKeysPresenter: BasePresenter<AuthCallback.Listener>(), AuthCallback.Presenter {
    override fun verify(params: Map<String, Any?>) {
        scope.launch {
            // view is read before addKey runs, so with no view attached no request is sent,
            // and a view detached mid-request still gets the result.
            view?.onVerified(RemoteRepository.getInstance().addKey(params))
        }
    }

    override fun sendVerify(params: Map<String, Any?>) {
        scope.launch {
            view?.onBound(RemoteRepository.getInstance().getFirmwareInfo(params))
        }
    }

    override fun unbind(params: Map<String, Any?>) {
        scope.launch {
            view?.onLoaded(RemoteRepository.getInstance().updateLock(params))
        }
    }

    override fun bind(params: Map<String, Any?>) {
        scope.launch {
            view?.onSaved(RemoteRepository.getInstance().deleteKey(params))
        }
    }
}
