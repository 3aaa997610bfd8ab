/*
 * Sends SMS-code and password-change requests to RemoteRepository in coroutines on the presenter's
 * scope. Each raw result goes straight to the matching view callback and is dropped when no view
 * is attached.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.MemberCallback
import kotlinx.coroutines.launch

class ChangePasswordPresenter: BasePresenter<MemberCallback.Listener>(), MemberCallback.Presenter{
    override fun sendCode(phone: String) {
        scope.launch {
            view?.onCodeSent(RemoteRepository.get().getSmsCode(phone))
        }
    }

    override fun changePassword(params: Map<String, Any?>) {
        scope.launch {
            val result = RemoteRepository.get().notifyUser(params)
            view?.onPasswordChanged(result)
        }
    }
}
