/*
 * Report reason codes for Moshi decoding: each @Json name maps a wire string to a constant, while
 * UNKNOWN, lacking one, matches its constant name.
 */
package app.report.popup

import com.squareup.moshi.Json

enum class ReportReasonCode(private val value: String) {
    @Json(name = "expired")
    EXPIRED("expired"),

    @Json(name = "typeIsContact")
    CODE_IS_ACTUALLY_FOR_CONTACT("typeIsContact"),

    @Json(name = "typeIsPositive")
    CODE_IS_ACTUALLY_POSITIVE_VERIFIED("typeIsPositive"),

    @Json(name = "typeIsCommunity")
    CODE_IS_COMMUNITY("typeIsCommunity"),

    UNKNOWN("unknown")
}
