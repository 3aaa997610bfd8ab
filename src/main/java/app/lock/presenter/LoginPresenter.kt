/*
 * Runs login, SMS-code and device-token requests in coroutines on the presenter's scope and passes
 * each response to the attached view. Both login paths wait for saveLoginUser before calling the
 * view, so the session already holds the user when onUser runs; with no view attached, the request
 * and the save still happen.
 */
package app.lock.presenter

import app.presenter.contract.UserCallback
import app.network.RemoteRepository
import app.lock.UserSession
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter : BasePresenter<UserCallback.Listener>(), UserCallback.Presenter {
    override fun login(params: Map<String, Any?>) {
        scope.launch {
            val response = RemoteRepository.getInstance().login(params)
            saveLoginUser(response)
            view?.onUser(response)
        }
    }

    override fun loginByCode(params: Map<String, Any?>) {
        scope.launch {
            val response = RemoteRepository.getInstance().loginByCode(params)
            saveLoginUser(response)
            view?.onUser(response)
        }
    }

    // Stores the logged-in user off the main thread when the request succeeded
    suspend fun saveLoginUser(response: ResponseBase<UserBean>) {
        // Only code 0 counts as success; any other code skips the save but still reaches the view.
        if (response.code == 0) {
            withContext(Dispatchers.IO) {
                UserSession.getInstance().saveUser(response.data)
            }
        }
    }


    override fun sendCode(phone: String) {
        scope.launch {
            val response = RemoteRepository.getInstance().getSmsCode(phone)
            view?.onCodeSent(response)
        }
    }

    override fun uploadDeviceToken(params: Map<String, Any?>) {
        scope.launch {
            // Unlike the login calls, the request is skipped entirely when no view is attached.
            view?.let {
                it.onDeviceTokenUploaded(RemoteRepository.getInstance().updateUmengDeviceToken(params))
            }
        }
    }

}
