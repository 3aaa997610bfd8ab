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
                val response = RemoteRepository.getInstance().getPushMessages(params)

                it.onPushRead(response)
            }
        }
    }

    override fun unsubscribe(params: Map<String, Any?>) {
        scope.launch {
            // Same request as subscribe; only the callback differs.
            view?.let {
                val response = RemoteRepository.getInstance().getPushMessages(params)

                it.onPushMessages(response)
            }
        }
    }
}
