package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface BindCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onPreTakeBack(response: ResponseBase<Any>)
        fun onTakenBack(response: ResponseBase<Any>)
    }

    /**
     * preTakeBack and takeBack take the same untyped parameter map; only the method chosen differs.
     */
    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun preTakeBack(params: Map<String, Any?>)
        fun takeBack(params: Map<String, Any?>)
    }
}
