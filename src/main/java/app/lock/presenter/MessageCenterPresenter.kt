/*
 * Fetches push messages in coroutines and hands each result to the attached view, with one
 * callback for a first load and another for further pages.
 */
package app.lock.presenter

import app.presenter.contract.PushCallback
import app.network.RemoteRepository
import kotlinx.coroutines.launch

class MessageCenterPresenter : BasePresenter<PushCallback.Listener>(), PushCallback.Presenter {
    override fun loadMessages(params: Map<String, Any?>) {
        scope.launch {
            // If no view is attached when the coroutine runs, the request is not sent at all.
            view?.let {
                it.onMessages(RemoteRepository.getInstance().getPushMessages(params))
            }
        }
    }

    override fun loadMoreMessages(params: Map<String, Any?>) {
        scope.launch {
            // Same request as loadMessages; only the callback differs.
            view?.let {
                it.onMoreMessages(RemoteRepository.getInstance().getPushMessages(params))
            }
        }
    }
}
