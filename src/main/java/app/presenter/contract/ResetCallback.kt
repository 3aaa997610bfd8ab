/*
 * Declares adding or updating and deleting RF entries through parameter maps, each answered by its
 * own callback carrying an untyped ResponseBase.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase

interface ResetCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onAddOrUpdateRf(response: ResponseBase<Any>)
        fun onDeleteRF(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun deleteRF(params: Map<String, Any?>)
        fun addOrUpdateRF(params: Map<String, Any?>)
    }
}
