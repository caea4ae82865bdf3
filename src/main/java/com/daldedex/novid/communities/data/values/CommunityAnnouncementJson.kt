/*
 * Holds one community announcement parsed from JSON: the id is required, while title, date and
 * description may be null.
 */
package com.daldedex.novid.communities.data.values

import com.daldedex.novid.commondata.IdJson
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class CommunityAnnouncementJson(
        override val id: String,
        val title: String?,
        val date: OffsetDateTime?,
        val description: String?) : IdJson
