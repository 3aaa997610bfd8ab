/*
 * Fetches open-door records on the presenter's scope; both methods make the same repository call
 * with the caller's params and differ only in which callback, onRecords or onRecordsMore, receives
 * the result.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.OpenRecordCallback
import kotlinx.coroutines.launch

class OpenDoorRecordPresenter : BasePresenter<OpenRecordCallback.Listener>(),
    OpenRecordCallback.Presenter {

    override fun fetchRecords(params: Map<String, Any?>) {
        scope.launch {
            view?.onRecords(RemoteRepository.getInstance().getOpenDoorRecords(params))
        }
    }

    override fun fetchMoreRecords(params: Map<String, Any?>) {
        scope.launch {
            view?.onRecordsMore(RemoteRepository.getInstance().getOpenDoorRecords(params))
        }
    }
}
