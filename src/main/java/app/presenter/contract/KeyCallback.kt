/*
 * Declares adding and removing keys through parameter maps, and loading a list of BlueKeyWrapper
 * entries by lock id and phone.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onAdd(response: ResponseBase<Any>)
        fun onRemove(response: ResponseBase<Any>)
        /**
         * Unlike onAdd and onRemove, this callback carries a typed list payload rather than
         * ResponseBase<Any>.
         */
        fun onBlueKeysLoaded(response: ResponseBase<List<BlueKeyWrapper>>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun addKey(params: Map<String, Any?>)
        fun removeKey(params: Map<String, Any?>)
        /**
         * Both the lock id and the phone may be null.
         */
        fun loadBlueKeys(lockId: String?, phone: String?)
    }
}
