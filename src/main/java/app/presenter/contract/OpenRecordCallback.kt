/*
 * Declares paged fetching of door-opening records, with first-page and further-page requests
 * answered by separate callbacks carrying OpenDoorRecordWrapper.
 */
package app.presenter.contract

import com.obtetec.base.ui.BaseContracts
import com.obtetec.smartlock.model.bean.OpenDoorRecordWrapper
import com.obtetec.smartlock.model.bean.ResponseBase

/**
 * Unlike most contracts here, the outer interface does not extend BaseContracts; only its nested
 * interfaces use it.
 */
interface OpenRecordCallback {
    interface Listener : BaseContracts.ViewContract {
        fun onRecords(response: ResponseBase<OpenDoorRecordWrapper>)
        fun onRecordsMore(response: ResponseBase<OpenDoorRecordWrapper>)
    }

    interface Presenter : BaseContracts.PresenterContract<Listener> {
        fun fetchRecords(params: Map<String, Any?>)
        fun fetchMoreRecords(params: Map<String, Any?>)
    }
}
