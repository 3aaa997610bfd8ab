/*
 * Declares registering a user from a UserBean, with the listener getting an untyped ResponseBase
 * through onUserUpdated.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.UserBean

interface UserInfoCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onUserUpdated(response: ResponseBase<Any>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun register(user: UserBean)
    }
}
