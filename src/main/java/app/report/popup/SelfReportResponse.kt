/*
 * One step of a report submission; the fields after state stay null unless set.
 */
package app.report.popup

data class SelfReportResponse(
    @JvmField val state: ReportState,
    @JvmField val code: Int? = null,
    @JvmField val message: String? = null,
    @JvmField val reasonCode: ReportReasonCode? = null
)
