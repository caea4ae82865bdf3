/*
 * Status log entry read from JSON, with an offset-aware timestamp and optional label.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class StatusLogItemJson(
    val reportType: String,
    val retrievalCode: String,
    val receivedISO: OffsetDateTime,
    val title: String,
    val label: String?,
    val description: String,
    val verificationAuthority: String?,
    val dotColorLight: String,
    val dotColorDark: String,
) {
    /**
     * True whenever verificationAuthority is non-null, even if it holds an empty string.
     */
    val isVerified: Boolean
        get() = verificationAuthority != null
}
