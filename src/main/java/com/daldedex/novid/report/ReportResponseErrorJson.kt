/*
 * Error response body holding an optional reason code and message.
 */
package com.daldedex.novid.report

import app.report.popup.ReportReasonCode
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportResponseErrorJson(val reasonCode: ReportReasonCode?, val message: String?)
