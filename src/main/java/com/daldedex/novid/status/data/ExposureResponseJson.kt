/*
 * Wraps the response's exposure list, which may be null rather than empty.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ExposureResponseJson(
    val items: List<ExposureItemJson>?
)
