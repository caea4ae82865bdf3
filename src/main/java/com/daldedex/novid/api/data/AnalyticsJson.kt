/*
 * One analytics event; time defaults to the current epoch milliseconds.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AnalyticsJson(
    val time: Long = System.currentTimeMillis(),
    val topic: String,
    val msg: String,
)
