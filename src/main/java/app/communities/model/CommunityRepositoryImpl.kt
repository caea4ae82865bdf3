/*
 * Adapts the shared CommunitiesRepository singleton to the CommunityRepository interface. The
 * suspend operations run their action objects on the IO dispatcher and return the results. The
 * non-suspend operations read the repository's current cached values directly. Every instance
 * wraps the same shared repository, whichever Context it was built with.
 */
package app.communities.model

import android.content.Context
import app.analytics.NovidResponse
import app.communities.CommunitiesRepository
import app.communities.FetchCommunityInfoAction
import app.communities.FetchSelectedCommunityIdAction
import app.communities.SetSelectedCommunityAction
import com.daldedex.novid.communities.data.CommunityJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommunityRepositoryImpl(context: Context) : CommunityRepository {
    private val repository: CommunitiesRepository

    init {
        // The shared repository is a singleton, created on first use
        if (CommunitiesRepository.instance == null) {
            CommunitiesRepository.instance = CommunitiesRepository(context = context)
        }

        // Cannot fail after the block above unless the shared instance is reset to null from
        // another thread in between.
        repository = CommunitiesRepository.instance as CommunitiesRepository
    }

    /**
     * Each call creates a new action object, so no state carries over between calls.
     */
    override suspend fun fetchSelectedCommunityId(): String? {
        return withContext(Dispatchers.IO) {
            return@withContext FetchSelectedCommunityIdAction(repository).invoke()
        }
    }

    /**
     * Searches only the currently cached community list and does no fetch. It returns null when no
     * data is loaded or no id matches.
     */
    override fun findCommunityById(communityId: String): CommunityJson? {
        return repository.communities.value.data?.communityJsonList?.find {
            it.communityId == communityId
        }
    }

    override suspend fun fetchCommunityInfo(communityId: String): NovidResponse<CommunityInfo>? {
        return withContext(Dispatchers.IO) {
            return@withContext FetchCommunityInfoAction(repository, communityId).invoke()
        }
    }
    override fun isSubscribed(communityJson: CommunityJson): Boolean {
        // A null answer from the repository counts as false.
        return repository.isNotificationDisabled(communityJson) ?: false
    }

    override fun getSubscribedTopics(): Set<String> {
        // Returns the repository's current readAnnouncements value as it stands, without
        // refreshing it.
        return repository.readAnnouncements.value
    }

    /**
     * Communities without an fcmTopic are left unchanged. Like isSubscribed, true is the checked
     * "disable notifications" switch: the topic is stored as disabled and left, false joins it again.
     */
    override fun setTopicSubscribed(communityJson: CommunityJson?, subscribed: Boolean) {
        communityJson?.fcmTopic?.let {
            repository.preferences.setCommunityNotificationDisabled(
                    notificationTopicId = it,
                    disabled = subscribed
            )
            // The preference is written before the topic membership changes, so the stored flag is
            // updated even if the topic call does not complete.
            if (subscribed) CommunitiesRepository.unsubscribeFromTopic(it) else CommunitiesRepository.subscribeToTopic(repository, communityJson)
        }
    }

    /**
     * The action's result is discarded; only its side effects matter.
     */
    override suspend fun setSelectedCommunity(communityId: String) {
        withContext(Dispatchers.IO) {
            return@withContext SetSelectedCommunityAction(repository, communityId).invoke()
        }
    }
}
