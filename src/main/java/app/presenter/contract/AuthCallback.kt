/*
 * Pairs a presenter with four map-based requests and a listener with four ResponseBase<Any>
 * callbacks, covering setup and key return, each with a pre-prefixed variant.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface AuthCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onPreSetup(response: ResponseBase<Any>)
        fun onSetup(response: ResponseBase<Any>)
        fun onPreReturnKey(response: ResponseBase<Any>)
        fun onKeyReturned(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * Nothing in these signatures orders preReturnKey before returnKey, so any required
         * sequence is up to the caller.
         */
        fun returnKey(params: Map<String, Any?>)
        fun preReturnKey(params: Map<String, Any?>)
        fun preSetup(params: Map<String, Any?>)
        fun setup(params: Map<String, Any?>)
    }
}
