package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.FirmwareBean
import com.obtetec.smartlock.model.bean.ResponseBase

interface FirmwareCallback : BaseContracts {
    interface Listener : BaseContracts.ViewContract {
        fun onFirmware(response: ResponseBase<FirmwareBean>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        /**
         * The firmware type is passed as an Int, not a String.
         */
        fun getLastFirmwareVersion(firmwareType: Int)
    }
}
