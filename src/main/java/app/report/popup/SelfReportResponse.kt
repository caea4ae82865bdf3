package app.report.popup

/**
 * Only state is always set; code, message and reasonCode stay null while loading and when no
 * response arrives.
 */
data class SelfReportResponse(
    val state: ReportState,
    val code: Int? = null,
    val message: String? = null,
    val reasonCode: ReportReasonCode? = null
)
