/*
 * Declares saving a password from a PasswordBean and deleting one by parameter map; the outer
 * interface does not extend BaseContracts and only one callback is declared.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.PasswordBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface PasswordCallback {
    interface Listener : BaseContracts.ViewContract {
        fun onPasswordSaved(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun savePassword(password: PasswordBean)
        fun deletePassword(params: Map<String, Any?>)
    }
}
