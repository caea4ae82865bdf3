/*
 * Models a community as received in JSON. The id, name, count and join time are required. The
 * description, the FCM topic, the logo and the three lists can be null. The four guideline strings
 * default to null, so payloads without them still build.
 */
package com.daldedex.novid.communities.data

import com.daldedex.novid.communities.data.values.CommunityAnnouncementJson
import com.daldedex.novid.communities.data.values.CommunityLinkJson
import com.daldedex.novid.communities.data.values.CommunitySurveyJson
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

/**
 * dateJoined is an OffsetDateTime, so the Moshi instance needs an adapter for that type.
 */
@JsonClass(generateAdapter = true)
data class CommunityJson(
    val communityId: String,
    val communityName: String,
    val count: Int,
    val dateJoined: OffsetDateTime,
    val description: String?,
    val fcmTopic: String?,
    val logo: String?,
    val announcements: List<CommunityAnnouncementJson>?,
    val surveys: List<CommunitySurveyJson>?,
    val links: List<CommunityLinkJson>?,
    val verifiedExposureGuideline: String? = null,
    val unverifiedExposureGuideline: String? = null,
    val verifiedReportGuideline: String? = null,
    val unverifiedReportGuideline: String? = null
)
