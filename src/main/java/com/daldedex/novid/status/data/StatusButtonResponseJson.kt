/*
 * Response wrapper whose status_buttons is null when the key is absent or null.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusButtonResponseJson(
    val status_buttons: List<StatusButtonJson>?
)
