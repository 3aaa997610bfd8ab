/*
 * Declares a presenter that checks in by lock id and phone and loads vacant locks by phone, with a
 * listener receiving the checked-in KeyBean and the lock list.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyDetailCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onCheckedIn(response: ResponseBase<KeyBean>)
        /**
         * The list arrives bare and nullable, not wrapped in ResponseBase like onCheckedIn.
         */
        fun onVacantLocks(locks: List<LockBean>?)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun checkIn(lockId: String?, phone: String?)
        /**
         * phone is non-null here but nullable in checkIn.
         */
        fun loadVacantLocks(phone: String)
    }
}
