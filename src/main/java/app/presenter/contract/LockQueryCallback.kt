/*
 * Declares two map-based lock queries; the listener can receive locks either as a bare nullable
 * list or as a LockListWrapper inside ResponseBase.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface LockQueryCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onLocks(locks: List<LockBean>?)
        fun onLockListLoaded(response: ResponseBase<LockListWrapper>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun fetchLocks(params: Map<String, Any?>)
        /**
         * refreshLocks takes the same map type as fetchLocks, so the method chosen is what tells
         * them apart.
         */
        fun refreshLocks(params: Map<String, Any?>)
    }
}
