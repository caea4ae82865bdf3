/*
 * Adds the user to a community through the API and publishes the outcome on the repository's
 * shared communities flow. On success it emits the returned list tagged ADD, stores that list in
 * preferences, subscribes to the added community's push topic and updates the "Communities"
 * Intercom attribute. On failure it emits an error response built from the API error.
 */
package app.communities

import app.analytics.NovidResponse
import app.analytics.NovidResponse.NovidError
import app.audio.DeviceStatus
import app.communities.model.CommunityEventType
import app.communities.model.CommunityInfo
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

class AddCommunityRequest(private val repository: CommunitiesRepository, private val communityId: String) {

    suspend operator fun invoke() {
        val response = repository.api
                .addCommunity(communityId, repository.preferences.userId, repository.preferences.password)
        if (response.isSuccess) {
            // A successful response with null data still emits an empty ADD list, but then skips
            // storage, the topic subscription and the Intercom update, since those sit inside the
            // let below.
            val communityInfo = CommunityInfo(response.data?.toTypedArray() ?: arrayOf(), CommunityEventType.ADD)
            repository.mutableCommunities.value = NovidResponse(data = communityInfo, fromCache = false)
            response.data?.let {
                repository.preferences.communities = it.toTypedArray()
                // If the returned list lacks the requested id, this is null and subscribeToTopic
                // does nothing.
                val addedCommunity = communityInfo.communityJsonList.find { community -> community.communityId == communityId }
                CommunitiesRepository.subscribeToTopic(repository, addedCommunity)
                Intercom.client().updateUser(UserAttributes.Builder()
                        .withCustomAttribute("Communities", DeviceStatus.instance.formatCommunityNames(it))
                        .build())
            }
        } else {
            val errorMessage = response.error?.message.orEmpty()
            repository.mutableCommunities.value = NovidResponse(
                error = NovidError(errorMessage, response.error?.code, response.error?.exception))
        }
    }
}
