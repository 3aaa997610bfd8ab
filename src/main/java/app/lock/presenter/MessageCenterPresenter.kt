package app.lock.presenter

import app.presenter.contract.PushCallback
import app.network.RemoteRepository
import kotlinx.coroutines.launch

class MessageCenterPresenter : BasePresenter<PushCallback.Listener>(), PushCallback.Presenter {
    override fun subscribe(params: Map<String, Any?>) {
        scope.launch {
            // The messages are fetched only if a view is attached at launch; otherwise no request
            // is sent.
            view?.let {
                it.onPushRead(RemoteRepository.getInstance().getPushMessages(params))
            }
        }
    }

    override fun unsubscribe(params: Map<String, Any?>) {
        scope.launch {
            // Same request as subscribe; only the callback differs.
            view?.let {
                it.onPushMessages(RemoteRepository.getInstance().getPushMessages(params))
            }
        }
    }
}
