package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.UserInfoCallback
import com.obtetec.smartlock.model.bean.UserBean
import kotlinx.coroutines.launch

class RegisterPresenter : BasePresenter<UserInfoCallback.Listener>(),
    UserInfoCallback.Presenter {
    override fun register(user: UserBean) {
        scope.launch {
            // The request is sent even if the view is already gone
            val result = RemoteRepository.getInstance().register(user)
            // This runs after the request completes, so a view detached meanwhile never hears the
            // outcome.
            view?.onUserUpdated(result)
        }
    }
}
