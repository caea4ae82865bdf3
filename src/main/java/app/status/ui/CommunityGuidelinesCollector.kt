/*
 * Turns the latest exposures, community list and self-report state into the guideline text to show
 * for each community. A self-report takes precedence over exposures, and pairs whose guideline is
 * null or blank are dropped.
 */
package app.status.ui

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import app.status.cache.ExposureSelfReportInfo
import app.status.ui.guidelines.CommunityGuideline
import app.status.ui.guidelines.CommunityGuidelines
import com.daldedex.novid.status.data.Exposure

fun collectCommunityGuidelines(
    exposuresAndCommunities: Pair<NovidResponse<Array<Exposure>>, CommunityInfo>,
    selfReportInfo: ExposureSelfReportInfo
): CommunityGuidelines {
    val exposures = exposuresAndCommunities.first.data
    val communities = exposuresAndCommunities.second.communityJsonList
    val selfReported = selfReportInfo.hasSelfReported
    // With a self-report, exposures are ignored; with neither, the list is empty but the result
    // still carries the selfReported flag.
    val gs = when {
        selfReported -> {
            val verified = selfReportInfo.isVerified
            communities.map {
                Pair(it.communityName, when {
                        verified -> it.verifiedReportGuideline
                        else -> it.unverifiedReportGuideline
                })
            }
        }
        !exposures.isNullOrEmpty() -> {
            // A single verified exposure picks the verified guideline for every community.
            val verified = exposures.any { it.verified }
            communities.map {
                Pair(it.communityName, when {
                    verified -> it.verifiedExposureGuideline
                    else -> it.unverifiedExposureGuideline
                })
            }
        }
        else -> emptyList()
    }
    return CommunityGuidelines(selfReported, gs.filter { !it.second.isNullOrBlank() }.map {
        CommunityGuideline(it.first, it.second ?: "")
    })
}
