/*
 * Deletes and saves RF cards remotely in coroutines, reporting each result to the view.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.ResetCallback
import kotlinx.coroutines.launch

class RFPresenter : BasePresenter<ResetCallback.Listener>(),
    ResetCallback.Presenter {
    override fun deleteRF(params: Map<String, Any?>) {
        scope.launch {
            // view is read before the call, so with no view attached the card is not deleted.
            view?.onDeleteRF(
                RemoteRepository.getInstance().deleteRfCard(params)
            )
        }
    }

    override fun addOrUpdateRF(params: Map<String, Any?>) {
        scope.launch {
            view?.onAddOrUpdateRf(
                RemoteRepository.getInstance().saveRfCard(params)
            )
        }
    }
}
