package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyListCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onKeys(response: ResponseBase<KeyListWrapper>)
        fun onKeyDeleted(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun fetchKeys(params: Map<String, Any>)
        /**
         * id may be null, while fetchKeys always takes a non-null map.
         */
        fun deleteKey(id: String?)
    }
}
