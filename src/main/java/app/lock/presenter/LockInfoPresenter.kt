/*
 * Requests the newest firmware version of one type and hands it to the attached view.
 */
package app.lock.presenter

import app.network.RemoteRepository
import app.presenter.contract.FirmwareCallback
import kotlinx.coroutines.launch

class LockInfoPresenter : BasePresenter<FirmwareCallback.Listener>(), FirmwareCallback.Presenter {
    override fun getLastFirmwareVersion(firmwareType: Int) {
        scope.launch {
            // With no view attached, no request is made.
            view?.apply {
                onFirmware(RemoteRepository.getInstance().getLastFirmwareVersion(firmwareType))
            }
        }
    }
}
