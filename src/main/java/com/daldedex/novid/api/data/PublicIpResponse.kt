/*
 * Holds one required ip string, read from JSON by a Moshi-generated adapter.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicIpResponse(
    val ip: String,
)
