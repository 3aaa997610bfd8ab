/*
 * Declares login by parameter map or by code map, sending a code to a phone, and uploading a
 * device token; the user arrives typed as UserBean.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

interface UserCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onUser(response: ResponseBase<UserBean>)
        fun onCodeSent(response: ResponseBase<Any>)
        fun onDeviceTokenUploaded(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun login(params: Map<String, Any?>)
        fun loginByCode(params: Map<String, Any?>)
        /**
         * sendCode takes the phone directly, unlike the map-based login calls.
         */
        fun sendCode(phone: String)
        fun uploadDeviceToken(params: Map<String, Any?>)
    }
}
