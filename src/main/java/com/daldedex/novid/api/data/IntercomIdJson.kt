/*
 * Holds a single intercomId string, and Moshi generates its adapter.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IntercomIdJson(
    val intercomId: String,
)
