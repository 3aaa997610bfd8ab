/*
 * Declares three separate requests: loading share info for an integer share type, checking for
 * updates, and uploading a log file by path.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.ResponseBase
import com.obtetec.smartlock.model.bean.ShareInfoBean
import com.obtetec.smartlock.model.bean.UpdateInfoBean

interface ShareUpdateCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        /**
         * onDone carries an untyped ResponseBase, while update and share info arrive typed.
         */
        fun onDone(response: ResponseBase<Any>)
        fun onUpdateInfo(response: ResponseBase<UpdateInfoBean>)
        fun onShareInfo(response: ResponseBase<ShareInfoBean>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun loadShareInfo(shareType: Int)
        fun checkUpdate()
        /**
         * filePath is non-null.
         */
        fun uploadLog(filePath: String)
    }
}
