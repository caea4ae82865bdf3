/*
 * Holds one exposure record; verified is computed once at construction and is true exactly when
 * confirmationAuthority is non-null.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class Exposure(
    val id: String,
    val retrievalCode: String?,
    val degree: Int,
    val time: OffsetDateTime,
    val message: String,
    val confirmationAuthority: String?
) {

    val verified: Boolean = confirmationAuthority != null

}
