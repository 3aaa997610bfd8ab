/*
 * Declares lock operations: opening a given LockBean, uploading records, loading the lock list in
 * pages, and reporting lock status with an optional battery level.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.LockListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface LockCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onLockList(response: ResponseBase<LockListWrapper>)
        fun onLockListRefresh(response: ResponseBase<LockListWrapper>)
        /**
         * battery is nullable, so a status can arrive without a battery level.
         */
        fun onLockStatus(lockStatus: Int, battery: Byte?)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * openLock takes a whole LockBean rather than a parameter map.
         */
        fun openLock(lock: LockBean)
        fun uploadRecords(params: Map<String, Any?>)
        /**
         * load and loadNext take the same parameter map; the listener has separate callbacks,
         * onLockList and onLockListRefresh, for lock-list results.
         */
        fun load(params: Map<String, Any?>)
        fun loadNext(params: Map<String, Any?>)
        fun onDestroy()
    }
}
