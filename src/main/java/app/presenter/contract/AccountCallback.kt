/*
 * Declares a view-presenter pair in which the presenter takes one untyped parameter map and the
 * listener receives an untyped ResponseBase.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface AccountCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onResponse(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun submit(params: Map<String, Any?>)
    }
}
