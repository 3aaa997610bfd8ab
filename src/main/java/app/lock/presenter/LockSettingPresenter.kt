/*
 * Sends lock settings for record sharing and mute to the remote repository and passes each saved
 * result to the attached view, and also fetches a lock's current sharing state for a phone number.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.LockProfileCallback
import kotlinx.coroutines.launch

class LockSettingPresenter : BasePresenter<LockProfileCallback.Listener>(),
    LockProfileCallback.Presenter {
    override fun shareOpenDoorRecord(params: Map<String, Any?>) {
        scope.launch {
            view?.apply {
                onShareSaved(RemoteRepository.getInstance().updateIsShare(params))
            }
        }
    }

    override fun setLockIsMute(params: Map<String, Any?>) {
        scope.launch {
            view?.apply {
                onMuteSaved(RemoteRepository.getInstance().setQuietSet(params))
            }
        }
    }

    override fun isShareOpenDoorRecord(lockId: String?, phone: String?) {
        scope.launch {
            // The request is skipped when no view is attached.
            view?.apply {
                onProfile(RemoteRepository.getInstance().isShareOpenDoorRecord(lockId, phone))
            }
        }
    }
}
