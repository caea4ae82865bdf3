/*
 * A response that carries one required string field, anonym.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnonyimizeWifiResponseJson(val anonym: String)
