/*
 * Declares a lock's profile settings: saving mute and record-sharing flags from parameter maps and
 * reading whether records are shared, with the profile arriving as LockProfileBean.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockProfileBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface LockProfileCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onMuteSaved(response: ResponseBase<Any>)
        /**
         * onProfile is the only callback with a typed payload; both save callbacks carry
         * ResponseBase<Any>.
         */
        fun onProfile(response: ResponseBase<LockProfileBean>)
        fun onShareSaved(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun shareOpenDoorRecord(params: Map<String, Any?>)
        fun setLockIsMute(params: Map<String, Any?>)
        /**
         * Takes raw nullable strings, unlike the map-based share and mute calls.
         */
        fun isShareOpenDoorRecord(lockId: String?, phone: String?)
    }
}
