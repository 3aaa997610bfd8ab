/*
 * Declares a minimal contract in which a parameterless refresh request pairs with a listener
 * receiving a nullable list of LockBean.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockBean

interface LockListCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onLocksLoaded(locks: List<LockBean>?)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun refresh()
    }
}
