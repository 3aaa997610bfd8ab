/*
 * Declares listing all proxies of a lock, returned as a KeyListWrapper, and adding a proxy from a
 * parameter map, answered with an untyped ResponseBase.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyListCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onGetAllProxy(response: ResponseBase<KeyListWrapper>)
        fun onAddProxy(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun addProxy(params: Map<String, Any?>)
        /**
         * lockId may be null, while addProxy always takes a non-null map.
         */
        fun getAllProxy(lockId: String?)
    }
}
