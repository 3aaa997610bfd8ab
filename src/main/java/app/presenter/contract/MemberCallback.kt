package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface MemberCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onDelete(response: ResponseBase<Any>)
        fun onUpdate(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * phone is non-null here, unlike the nullable ids in the key contracts.
         */
        fun remove(phone: String)
        fun submit(params: Map<String, Any?>)
    }
}
