/*
 * Loads and deletes a lock's keys through the remote repository: each method starts a coroutine on
 * the inherited scope, makes one repository call and passes its response straight to the matching
 * view callback.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyManageCallback
import kotlinx.coroutines.launch

class UserManagerPresenter : BasePresenter<KeyManageCallback.Listener>(), KeyManageCallback.Presenter {

    override fun loadInvalidateKeys(lockId: String?) {
        scope.launch {
            view?.onInvalidKeysLoaded(RemoteRepository.getInstance().getInvalidateKeys(lockId))
        }
    }

    override fun getAllBlueKey(lockId: String?, phone: String?) {
        scope.launch {
            view?.onBlueKeys(RemoteRepository.getInstance().getAllBlueKey(lockId, phone))
        }
    }

    override fun deleteBlueKey(params: Map<String, Any?>) {
        scope.launch {
            // The params map is forwarded as given, with no check of its contents here.
            view?.onBlueKeyDeleted(RemoteRepository.getInstance().deleteBindKey(params))
        }
    }

    override fun deleteKey(params: Map<String, Any?>) {
        scope.launch {
            view?.onKeyDeleted(RemoteRepository.getInstance().recoveryKeyByOnly(params))
        }
    }

    override fun loadKeyList(lockId: String?) {
        scope.launch {
            // If the view is null when the call returns, the loaded list is discarded.
            view?.onKeyListLoaded(RemoteRepository.getInstance().findAllKeysByDeviceId(lockId))
        }
    }
}
