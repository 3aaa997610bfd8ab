/*
 * Forwards submitted parameters to the remote repository's addBindKey call in a coroutine and
 * passes the result to the attached view, if any.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.AccountCallback
import kotlinx.coroutines.launch

class AddBluetoothKeyPresenter : BasePresenter<AccountCallback.Listener>(), AccountCallback.Presenter {

    override fun submit(params: Map<String, Any?>) {
        scope.launch{
            view?.onResponse(RemoteRepository.getInstance().addBindKey(params))
        }
    }
}
