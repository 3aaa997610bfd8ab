/*
 * Declares the contract for managing a lock's keys: two lookups by lock id returning
 * KeyListWrapper, a lookup of BlueKeyWrapper lists by lock id and phone, and two map-based
 * deletes. Presenter requests and listener callbacks share names, such as deleteBlueKey and
 * onBlueKeyDeleted.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.BlueKeyWrapper
import com.obtetec.smartlock.model.bean.KeyListWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface KeyManageCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onBlueKeyDeleted(response: ResponseBase<Any>)
        fun onKeyDeleted(response: ResponseBase<Any>)
        fun onInvalidKeysLoaded(response: ResponseBase<KeyListWrapper>)
        /**
         * Same payload type as onInvalidKeysLoaded; only the callback differs.
         */
        fun onKeyListLoaded(response: ResponseBase<KeyListWrapper>)
        fun onBlueKeys(response: ResponseBase<List<BlueKeyWrapper>>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * loadInvalidateKeys and loadKeyList share the same nullable-id signature; callers must
         * pick by name.
         */
        fun loadInvalidateKeys(lockId: String?)
        /**
         * onBlueKeys is the only listener callback here typed for a BlueKeyWrapper list.
         */
        fun getAllBlueKey(lockId: String?, phone: String?)
        fun deleteBlueKey(params: Map<String, Any?>)
        /**
         * deleteKey and deleteBlueKey take the same untyped map; which kind of key is removed
         * depends only on the method chosen.
         */
        fun deleteKey(params: Map<String, Any?>)
        fun loadKeyList(lockId: String?)
    }
}
