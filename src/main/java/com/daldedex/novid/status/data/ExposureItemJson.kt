/*
 * Carries one exposure item as received, with the same fields as Exposure except graphDist where
 * Exposure has degree.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class ExposureItemJson(
    val id: String,
    val retrievalCode: String?,
    val graphDist: Int,
    val time: OffsetDateTime,
    val message: String,
    val confirmationAuthority: String?
)
