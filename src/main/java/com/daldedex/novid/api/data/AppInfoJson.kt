/*
 * Holds the app version and commit strings, each with a default used when its JSON field is
 * absent.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppInfoJson(
    val version: String = "5.2.0",
    val commit: String = "8ce9d"
)
