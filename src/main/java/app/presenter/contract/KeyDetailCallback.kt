package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.KeyBean
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyDetailCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onKey(response: ResponseBase<KeyBean>)
        /**
         * The list may be null.
         */
        fun onKeyLocks(locks: List<LockBean>?)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun bindLock(lockId: String?, phone: String?)
        /**
         * phone is non-null here but nullable in bindLock.
         */
        fun load(phone: String)
    }
}
