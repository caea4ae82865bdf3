/*
 * Describes a titled link from JSON; needsAuth is false when the JSON omits it.
 */
package com.daldedex.novid.communities.data.values

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunityLinkJson(
        override val title: String,
        override val url: String,
        val needsAuth: Boolean = false): LinkedJson
