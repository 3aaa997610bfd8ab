package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.AuthCallback
import kotlinx.coroutines.launch

class MyKeysPresenter: BasePresenter<AuthCallback.Listener>(), AuthCallback.Presenter {
    override fun preSetup(params: Map<String, Any?>) {
        scope.launch {
            // view is read before preSetupDevice runs, so with no view attached no request is sent,
            // and a view detached mid-request still gets the result.
            view?.onPreSetup(RemoteRepository.getInstance().preSetupDevice(params))
        }
    }

    override fun setup(params: Map<String, Any?>) {
        scope.launch {
            view?.onSetup(RemoteRepository.getInstance().setupDevice(params))
        }
    }

    override fun preReturnKey(params: Map<String, Any?>) {
        scope.launch {
            view?.onPreReturnKey(RemoteRepository.getInstance().preRecoveryKeyByTenant(params))
        }
    }

    override fun returnKey(params: Map<String, Any?>) {
        scope.launch {
            view?.onKeyReturned(RemoteRepository.getInstance().recoveryKeyByOnly(params))
        }
    }
}
