/*
 * Has the same shape as the account contract: the presenter takes an untyped parameter map and the
 * listener gets an untyped ResponseBase.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface DeviceCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onResponse(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun submit(params: Map<String, Any?>)
    }
}
