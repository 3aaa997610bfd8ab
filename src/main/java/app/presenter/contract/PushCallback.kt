/*
 * Declares paged loading of push messages: the first page and later pages use separate map-based
 * requests and separate callbacks, both carrying a PushMsgWrapper.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.PushMsgWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface PushCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onMoreMessages(response: ResponseBase<PushMsgWrapper>)
        fun onMessages(response: ResponseBase<PushMsgWrapper>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun loadMessages(params: Map<String, Any?>)
        fun loadMoreMessages(params: Map<String, Any?>)
    }
}
