/*
 * Pairs an exposures response with community info as a combine transform.
 */
package app.status.ui

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import com.daldedex.novid.status.data.Exposure

fun ExposuresAndCommunitiesCombiner(response: NovidResponse<Array<Exposure>>, communities: CommunityInfo) =
    Pair(response, communities)
