/*
 * Contract for submitting an exposure token as a response flow and logging item views.
 */
package app.status.exposuretoken.listeners

import app.report.popup.SelfReportResponse
import kotlinx.coroutines.flow.Flow

interface ExposureTokenRepository {
    fun submitToken(token: String): Flow<SelfReportResponse>
    fun logItemView(itemName: String)
}
