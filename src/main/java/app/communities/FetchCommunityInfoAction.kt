/*
 * Removes the user from a community and returns the resulting response. The removed community is
 * looked up in the current flow value before the API call. On success the action emits the
 * returned list tagged REMOVE, resets the topic's disabled-notification setting, unsubscribes from
 * the topic, stores the list and updates Intercom. On failure it emits and returns an error
 * response instead.
 */
package app.communities

import app.analytics.NovidResponse
import app.analytics.NovidResponse.NovidError
import app.audio.DeviceStatus
import app.communities.model.CommunityEventType
import app.communities.model.CommunityInfo
import com.google.firebase.messaging.FirebaseMessaging
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes

class FetchCommunityInfoAction (private val repository: CommunitiesRepository,
                                private val communityId: String) {
    suspend operator fun invoke(): NovidResponse<CommunityInfo> {
        // This lookup has to happen before the call, because the returned list no longer contains
        // the community. It is null if the flow holds an error or the id is absent, and then topic
        // cleanup is skipped.
        val removedCommunity = repository.communities.value.data?.communityJsonList
            ?.find { community -> community.communityId == communityId }

        val response = repository.api
            .removeCommunity(communityId, repository.preferences.userId, repository.preferences.password)

        // Built before the success check, so a failed call still constructs this value, though it
        // is only used on success.
        val communityInfo = CommunityInfo(response.data?.toTypedArray() ?: arrayOf(),
            CommunityEventType.REMOVE)

        // Returned on success; on failure callers get the same error the flow carries.
        val result = NovidResponse(data = communityInfo, fromCache = false)

        if (response.isSuccess) {
            repository.mutableCommunities.value = result
            removedCommunity?.fcmTopic?.let { topic ->
                repository.preferences.setCommunityNotificationDisabled(topic, false)
            }

            removedCommunity?.fcmTopic?.run {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(this)
                    .addOnSuccessListener(TopicUnsubscribeSuccessListener(this))
                    .addOnFailureListener(TopicUnsubscribeFailureListener(this))
            }

            response.data?.let {
                repository.preferences.communities = it.toTypedArray()
                Intercom.client().updateUser(UserAttributes.Builder()
                    .withCustomAttribute("Communities", DeviceStatus.instance.formatCommunityNames(it))
                    .build())
            }
        } else {
            val errorMessage = response.error?.message.orEmpty()
            repository.mutableCommunities.value = NovidResponse(
                error = NovidError(errorMessage, response.error?.code, response.error?.exception))
            // Returns the error response just stored, not result.
            return repository.mutableCommunities.value
        }

        return result
    }
}
