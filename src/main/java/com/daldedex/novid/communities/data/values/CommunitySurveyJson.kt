/*
 * Describes a community survey from JSON: its id, title and url, plus active and expiration times.
 * It serves as both IdJson and LinkedJson, and needsAuth is false when absent.
 */
package com.daldedex.novid.communities.data.values

import com.daldedex.novid.commondata.IdJson
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class CommunitySurveyJson(
        override val id: String,
        override val title: String,
        val activeTime: OffsetDateTime,
        val expirationTime: OffsetDateTime,
        override val url: String,
        val needsAuth: Boolean = false): IdJson, LinkedJson
