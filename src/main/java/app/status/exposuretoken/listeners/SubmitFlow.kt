/*
 * Turns a flow of self-report responses into a flow of dialog states, one state per response and
 * in the same order. Only collecting it runs the upstream, and each state other than LOADING is
 * logged through the view model's repository before it is emitted.
 */
package app.status.exposuretoken.listeners

import app.report.popup.ReportReasonCode
import app.report.popup.ReportState
import app.report.popup.SelfReportResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each answer of an exposure code submission to the dialog state it shows, and logs every
 * answer that is not LOADING through the view model's repository.
 */
class SubmitFlow(
    private val upstream: Flow<SelfReportResponse>,
    private val viewModel: ExposureTokenViewModel
) : Flow<ExposureTokenState> {
    override suspend fun collect(collector: FlowCollector<ExposureTokenState>) {
        upstream.collect { response ->
            val state = when (response.state) {
                ReportState.LOADING -> ExposureTokenState.LOADING
                ReportState.NO_INTERNET -> ExposureTokenState.NO_INTERNET
                // A finished request is judged by its status code; for example, 409 gives
                // ALREADY_USED and 302 falls through to ERROR.
                ReportState.FINISHED -> when (response.code) {
                    200 -> ExposureTokenState.SUCCESS
                    // A rejected code carries the reason in the error body
                    400 -> when (response.reasonCode) {
                        ReportReasonCode.EXPIRED -> ExposureTokenState.EXPIRED
                        ReportReasonCode.CODE_IS_ACTUALLY_FOR_CONTACT -> ExposureTokenState.FAIL_TYPEISCONTACT
                        ReportReasonCode.CODE_IS_ACTUALLY_POSITIVE_VERIFIED -> ExposureTokenState.FAIL_TYPEISPOSITIVE
                        ReportReasonCode.CODE_IS_COMMUNITY -> ExposureTokenState.FAIL_TYPEISCOMMUNITY
                        else -> ExposureTokenState.ERROR
                    }
                    404 -> ExposureTokenState.DOES_NOT_EXIST
                    409 -> ExposureTokenState.ALREADY_USED
                    // The codes 401, 500 and 503 share one generic server state, while unlisted
                    // codes end in ERROR.
                    401, 500, 503 -> ExposureTokenState.GENERIC_SERVER_ERROR
                    else -> ExposureTokenState.ERROR
                }
            }
            if (state != ExposureTokenState.LOADING) {
                // The log line names the state, the code and the message, for example "Exposure
                // Token -- SUCCESS: 200; ..." for a 200.
                viewModel.repository.logItemView("Exposure Token -- $state: ${response.code}; ${response.message}")
            }
            collector.emit(state)
        }
    }
}
