/*
 * Declares registering a lock with its owner, room and project details, submitting a test report,
 * and binding a LockBean.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.LockBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface RegisterCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onSubmitResult(response: ResponseBase<Any>)
        /**
         * The test result arrives as a raw Byte state, not wrapped in ResponseBase like
         * onSubmitResult.
         */
        fun onTestResult(state: Byte)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * Every field but isUpdate may be null; isUpdate must always be given.
         */
        fun register(
            deviceId: String?,
            loginMobile: String?,
            masterMobile: String?,
            masterName: String?,
            roomAddr: String?,
            roomName: String?,
            projectName: String?,
            mac: String?,
            filePath: String?,
            isUpdate: Boolean
        )
        fun submitTestReport(params: Map<String, Any?>)
        /**
         * bindLock takes a whole LockBean, while submitTestReport takes an untyped map.
         */
        fun bindLock(lock: LockBean)
    }
}
