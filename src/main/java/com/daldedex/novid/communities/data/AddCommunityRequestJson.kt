/*
 * Holds the single community id sent to join a community.
 */
package com.daldedex.novid.communities.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddCommunityRequestJson(
    val communityId: String
)
