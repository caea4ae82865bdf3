/*
 * Defines community lookup, selection and notification-topic operations. The suspend members may
 * do blocking work. The plain members read only what is already available, so they can return null
 * or stale values.
 */
package app.communities.model

import app.analytics.NovidResponse
import com.daldedex.novid.communities.data.CommunityJson

interface CommunityRepository {
    suspend fun fetchSelectedCommunityId(): String?
    fun findCommunityById(communityId: String): CommunityJson?
    suspend fun fetchCommunityInfo(communityId: String): NovidResponse<CommunityInfo>?
    fun isSubscribed(communityJson: CommunityJson): Boolean
    fun getSubscribedTopics(): Set<String>
    fun setTopicSubscribed(communityJson: CommunityJson?, subscribed: Boolean)
    suspend fun setSelectedCommunity(communityId: String)
}
