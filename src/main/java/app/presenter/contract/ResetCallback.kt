package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface ResetCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onReset(response: ResponseBase<Any>)
        fun onSent(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun resetPassword(params: Map<String, Any>)
        /**
         * Same name as UserCallback.sendCode, but takes a map rather than a phone string.
         */
        fun sendCode(params: Map<String, Any>)
    }
}
