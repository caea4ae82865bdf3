/*
 * Submits an exposure token to the report API as a "contact" report and turns the outcome into a
 * flow of SelfReportResponse values, run on the IO dispatcher. Each collection emits LOADING
 * first. After that it emits FINISHED with the HTTP code on success, FINISHED with any parsed
 * server error details on failure, or NO_INTERNET when the request throws. It also logs item views
 * to Firebase Analytics.
 */
package app.status.exposuretoken.listeners

import android.content.Context
import androidx.core.os.bundleOf
import app.analytics.NovidApi
import app.sync.json.MoshiProvider
import app.prefs.SettingsStore
import app.report.popup.ReportState
import app.report.popup.SelfReportResponse
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.report.ReportResponseErrorJson
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ExposureTokenImplementedRepository(context: Context) : ExposureTokenRepository {
    /**
     * Created on the first error response and reused for later ones.
     */
    private val moshiLazy by lazy {
        MoshiProvider.moshi.adapter(ReportResponseErrorJson::class.java)
    }
    private val api = NovidApi.instance
    private val prefs = SettingsStore(context)

    override fun submitToken(token: String): Flow<SelfReportResponse> {
        return flow {
            emit(SelfReportResponse(ReportState.LOADING))
            try {
                val reportJson =
                    ReportJson("contact", null, null, null, token, false)
                // Any exception from building or sending the request falls to the outer catch and
                // is reported as NO_INTERNET, whatever its cause.
                val response = api.submitReport(reportJson, prefs.userId, prefs.password)

                if (response.isSuccessful) {
                    emit(
                        SelfReportResponse(
                            ReportState.FINISHED,
                            response.code()
                        )
                    )
                } else {
                    try {
                        // The error body may carry a message and a reason code from the server
                        val reportResponse = response.errorBody()?.let {
                            // A null error body leaves reportResponse null, so the emitted message
                            // and reason code are null next to the status code.
                            moshiLazy.fromJson(it.string())
                        }
                        val code = response.code()
                        val reportState = ReportState.FINISHED
                        val errorMessage = reportResponse?.message
                        emit(SelfReportResponse(reportState, code, errorMessage, reportResponse?.reasonCode))
                    } catch (e: Exception) {
                        // If the error body cannot be read or parsed, the result is still FINISHED
                        // with the status code, and the exception message goes in the message
                        // slot.
                        emit(SelfReportResponse(ReportState.FINISHED, response.code(), e.message))
                    }
                }
            } catch (e: Exception) {
                emit(SelfReportResponse(ReportState.NO_INTERNET))
            }
        }.flowOn(Dispatchers.IO)
    }

    override fun logItemView(itemName: String) {
        val analytics = Firebase.analytics
        val bundle = bundleOf(Pair("item_name", itemName))
        // Sends the standard "view_item" event with the name under "item_name".
        analytics.logEvent("view_item", bundle)
    }
}
