/*
 * Saves and deletes lock passwords via the remote repository in coroutines, passing only the save
 * result to the view.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.PasswordCallback
import com.obtetec.smartlock.model.bean.PasswordBean
import kotlinx.coroutines.launch

class PasswordPresenter : BasePresenter<PasswordCallback.Listener>(),
    PasswordCallback.Presenter {
    override fun savePassword(passwordBean: PasswordBean) {
        scope.launch {
            view?.onPasswordSaved(
                RemoteRepository.getInstance().setPassword(passwordBean)
            )
        }
    }

    override fun deletePassword(params: Map<String, Any?>) {
        scope.launch {
            // Sent even with no view attached, unlike the save; the result is dropped.
            RemoteRepository.getInstance().deleteKeyboard(params)
        }
    }
}
