/*
 * Holds one Moshi-decoded status button with separate light and dark dot colour strings.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusButtonJson(
    val id: String,
    val url: String?,
    val title: String,
    val description: String,
    val dotColorLight: String,
    val dotColorDark: String,
) {
    /**
     * False for a null, empty or all-whitespace url; true once it has any non-whitespace
     * character.
     */
    val isVisible: Boolean
        get() = !url.isNullOrBlank() && !url.isNullOrEmpty()
}
