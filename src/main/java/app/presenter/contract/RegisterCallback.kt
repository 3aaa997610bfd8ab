package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface RegisterCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onSubmitResult(response: ResponseBase<Any>)
        /**
         * state is a non-null Byte, unlike value in LockCallback.onLockStatus.
         */
        fun onTestResult(state: Byte)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * Every field but autoOpen may be null; autoOpen must always be given.
         */
        fun register(
            name: String?,
            id: String?,
            serial: String?,
            model: String?,
            version: String?,
            location: String?,
            owner: String?,
            type: String?,
            remark: String?,
            autoOpen: Boolean
        )
        fun submitRegister(params: Map<String, Any?>)
        fun bindLock(lock: LockBean)
    }
}
