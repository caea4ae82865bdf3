/*
 * Reduced log line that carries only a timestamp and a message for JSON.
 */
package com.daldedex.novid.settings

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogLineJson(
    val timestamp: Long,
    val message: String,
)
