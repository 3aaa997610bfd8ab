package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

interface UserCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        /**
         * Only onUser carries a typed UserBean; the others return ResponseBase<Any>.
         */
        fun onUser(response: ResponseBase<UserBean>)
        fun onLogout(response: ResponseBase<Any>)
        fun onPasswordChanged(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun login(params: Map<String, Any?>)
        fun register(params: Map<String, Any?>)
        /**
         * phone is non-null, unlike the map-based calls.
         */
        fun sendCode(phone: String)
        fun changePassword(params: Map<String, Any?>)
    }
}
