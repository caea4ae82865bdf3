/*
 * Holds the total user count read from JSON through a Moshi-generated adapter.
 */
package com.daldedex.novid.settings.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TotalUserCountJson(
        val totalUsers: Int
)
