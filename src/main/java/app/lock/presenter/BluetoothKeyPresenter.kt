/*
 * Runs three remote key operations in the inherited coroutine scope, each reporting its result to
 * a matching view callback. removeKey maps to recoveryKeyByOnly and addKey to
 * preRecoveryKeyByOnly.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.KeyCallback
import kotlinx.coroutines.launch

class BluetoothKeyPresenter : BasePresenter<KeyCallback.Listener>(), KeyCallback.Presenter {

    override fun removeKey(params: Map<String, Any?>) {
        scope.launch{
            view?.onRemove(RemoteRepository.getInstance().recoveryKeyByOnly(params))
        }
    }

    override fun addKey(params: Map<String, Any?>) {
        scope.launch{
            view?.onAdd(RemoteRepository.getInstance().preRecoveryKeyByOnly(params))
        }
    }

    override fun loadBlueKeys(lockId: String?, phone: String?) {
        scope.launch{
            // Both lockId and phone are passed through unchecked, including null.
            view?.onBlueKeysLoaded(RemoteRepository.getInstance().getAllBlueKey(lockId, phone))
        }
    }
}
