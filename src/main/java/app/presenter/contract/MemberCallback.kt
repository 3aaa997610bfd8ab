package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface MemberCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onCodeSent(response: ResponseBase<Any>)
        fun onPasswordChanged(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * phone is non-null here, unlike the nullable ids in the key contracts.
         */
        fun sendCode(phone: String)
        fun changePassword(params: Map<String, Any?>)
    }
}
