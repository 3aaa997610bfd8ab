/*
 * Loads share info, the newest app version and a log upload result remotely in coroutines, passing
 * each to the view.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.ShareUpdateCallback
import kotlinx.coroutines.launch

class ProfilePresenter : BasePresenter<ShareUpdateCallback.Listener>(),
    ShareUpdateCallback.Presenter {
    override fun loadShareInfo(shareType: Int) {
        scope.launch {
            // view is read before the call: with no view attached the request is never sent.
            view?.onShareInfo(
                RemoteRepository.getInstance().getShareInfo(shareType)
            )
        }
    }

    override fun checkUpdate() {
        scope.launch {
            view?.onUpdateInfo(
                RemoteRepository.getInstance().getLastAppVersion()
            )
        }
    }

    override fun uploadLog(filePath: String) {
        scope.launch {
            view?.onDone(
                RemoteRepository.getInstance().uploadLog(filePath)
            )
        }
    }
}
