/*
 * Holds the status log list, which may be absent or null.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusLogResponseJson(val items: List<StatusLogItemJson>?)
