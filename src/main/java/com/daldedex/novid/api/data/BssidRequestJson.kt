/*
 * Request body holding a time, an augment flag, and optional primary and nearby BSSIDs.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BssidRequestJson(
    val time: String,
    val augmentNearby: Boolean = false,
    val primary: WifiBssidJson?,
    val nearby: List<WifiBssidJson>? = null
) {
    /**
     * Example: a non-null primary plus three nearby entries gives 4.
     */
    fun count() = (primary?.let { 1 } ?: 0) + (nearby?.size ?: 0)
}
