package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface AuthCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onVerified(response: ResponseBase<Any>)
        fun onBound(response: ResponseBase<Any>)
        fun onLoaded(response: ResponseBase<Any>)
        fun onSaved(response: ResponseBase<Any>)
    }

    /**
     * Four requests and four callbacks share ResponseBase<Any>; the payload type does not tell
     * them apart.
     */
    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun bind(params: Map<String, Any?>)
        fun unbind(params: Map<String, Any?>)
        fun verify(params: Map<String, Any?>)
        fun sendVerify(params: Map<String, Any?>)
    }
}
