package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.PushMsgWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

interface PushCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onPushMessages(response: ResponseBase<PushMsgWrapper>)
        /**
         * Both callbacks deliver the same PushMsgWrapper type, so one handler can serve either.
         */
        fun onPushRead(response: ResponseBase<PushMsgWrapper>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun subscribe(params: Map<String, Any?>)
        fun unsubscribe(params: Map<String, Any?>)
    }
}
