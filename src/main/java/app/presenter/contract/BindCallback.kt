package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface BindCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onEnable(response: ResponseBase<Any>)
        fun onDisable(response: ResponseBase<Any>)
    }

    /**
     * enable and disable take the same untyped parameter map; only the method chosen differs.
     */
    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun enable(params: Map<String, Any?>)
        fun disable(params: Map<String, Any?>)
    }
}
