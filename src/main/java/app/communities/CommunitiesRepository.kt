/*
 * Holds the shared communities state: a state flow seeded from stored preferences and refreshed
 * from the API, plus the read-announcements flow. It also manages push topic subscriptions. The
 * action classes read its api and preferences and write its mutable flow directly, so every add,
 * remove or refresh lands in the same communities value.
 */
package app.communities

import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.analytics.NovidResponse.NovidError
import app.communities.model.CommunityEventType
import app.communities.model.CommunityInfo
import app.prefs.SettingsStore
import com.daldedex.novid.communities.data.CommunityJson
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

class CommunitiesRepository(context: Context) {

    companion object {
        var instance: CommunitiesRepository? = null

        /**
         * Created lazily on the first call. Later calls ignore their context and return that first
         * instance.
         */
        fun getInstance(context: Context): CommunitiesRepository {
            if (instance == null) {
                instance = CommunitiesRepository(context)
            }
            return instance!!
        }

        /**
         * Skips a null community or one without an fcmTopic. The subscription runs asynchronously,
         * and its result reaches only the listeners.
         */
        internal fun subscribeToTopic(repository: CommunitiesRepository, community: CommunityJson?) {
            // A topic whose notifications the user turned off stays unsubscribed.
            community?.fcmTopic?.takeIf { repository.isNotificationDisabled(community) != true }?.let {
                FirebaseMessaging.getInstance().subscribeToTopic(it)
                    .addOnSuccessListener(TopicSubscribeSuccessListener(it))
                    .addOnFailureListener(TopicSubscribeFailureListener(it))
            }
        }

        internal fun unsubscribeFromTopic(topic: String) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnSuccessListener(TopicUnsubscribeSuccessListener(topic))
                .addOnFailureListener(TopicUnsubscribeFailureListener(topic))
        }
    }

    internal val preferences = SettingsStore(context)
    internal val api = NovidApi.instance
    /**
     * Starts with the stored list tagged GET and fromCache true, so collectors see cached
     * communities before any network call finishes.
     */
    internal val mutableCommunities: MutableStateFlow<NovidResponse<CommunityInfo>> =
            MutableStateFlow(NovidResponse(
                    data = CommunityInfo(preferences.communities, CommunityEventType.GET),
                    fromCache = true))
    val communities: StateFlow<NovidResponse<CommunityInfo>> = mutableCommunities

    internal val announcementPreferences = SettingsStore(context)
    /**
     * Seeded from the stored read set. SetSelectedCommunityAction replaces it after each viewed
     * announcement.
     */
    val readAnnouncements = MutableStateFlow(announcementPreferences.lastReadAnnouncements)

    /**
     * Gives false when the community or its topic is null because of the trailing elvis; otherwise
     * it checks whether the topic is in the stored disabled-notifications string set.
     */
    fun isNotificationDisabled(communityId: CommunityJson?): Boolean? {
        return communityId?.fcmTopic?.let {
            (preferences.prefs.getStringSet("novid.communities.disabledNotifications", emptySet()) as Set<String>)
                .contains(it)
        } ?: false
    }

    suspend fun updateCommunities() {
        // The API call and the preference writes run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val response = api.getCommunities(preferences.userId, preferences.password)
            if (response.isSuccess) {
                val communityInfo = CommunityInfo(response.data?.toTypedArray() ?: arrayOf(), CommunityEventType.GET)
                mutableCommunities.value = NovidResponse(data = communityInfo, fromCache = false)
                response.data?.let {

                    preferences.communities = it.toTypedArray()
                    // Every successful refresh requests a subscription again for each returned
                    // community, except those whose notifications are disabled.
                    communityInfo.communityJsonList.forEach { json -> subscribeToTopic(this@CommunitiesRepository, json) }
                }
            } else {
                val errorMessage = response.error?.message.orEmpty()
                // The emitted response carries only the error, replacing the previous list as the
                // flow's current value.
                mutableCommunities.value = NovidResponse(
                    error = NovidError(errorMessage, response.error?.code, response.error?.exception))
            }
        }
    }
}
