/*
 * Holds one required token string, mapped to JSON by TokenJsonJsonAdapter.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TokenJson(val token: String)
