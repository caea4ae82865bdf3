/*
 * An optional primary map and a list of nearby maps, both defaulting to null.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnonymizedResultsJson(
    val primary: Map<String, Any?>? = null,
    val nearby: List<Map<String, Any?>>? = null,
)
