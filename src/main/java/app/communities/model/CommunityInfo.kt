/*
 * Pairs a set of community records with the operation that produced them.
 */
package app.communities.model

import com.daldedex.novid.communities.data.CommunityJson

data class CommunityInfo(
        val communityJsonList: Array<CommunityJson>,
        val communityEventType: CommunityEventType
)
