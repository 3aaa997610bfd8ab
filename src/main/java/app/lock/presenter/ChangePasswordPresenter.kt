package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.MemberCallback
import kotlinx.coroutines.launch

class ChangePasswordPresenter: BasePresenter<MemberCallback.Listener>(), MemberCallback.Presenter{
    override fun remove(phone: String) {
        scope.launch {
            // The result is dropped if no view is attached when the request returns.
            view?.onDelete(RemoteRepository.get().getSmsCode(phone))
        }
    }

    override fun submit(params: Map<String, Any?>) {
        scope.launch {
            val result = RemoteRepository.get().getRemoteAccess(params)
            // The result is dropped if no view is attached when the request returns.
            view?.onUpdate(result)
        }
    }
}
