/*
 * Backs MainRepository with app-wide stores. A SettingsStore holds the onboarding, launch-count
 * and ratings flags, while shared communities, interactions and location singletons supply flows
 * and state. getInstance caches one instance per process, built on the application context.
 * Community adds go through AddCommunityRequest. The community stream is unwrapped from its
 * response type, so callers receive only the data values.
 */
package app.audio

import android.content.Context
import app.analytics.NovidResponse
import app.bluetooth.RelayState
import app.communities.AddCommunityRequest
import app.communities.CommunitiesRepository
import app.communities.model.CommunityInfo
import app.interactions.InteractionsSharedRepository
import app.location.LocationStatus
import app.prefs.SettingsStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import org.threeten.bp.OffsetDateTime

class DefaultMainRepository(context: Context) : MainRepository {
    companion object {
        private var instance: DefaultMainRepository? = null

        /**
         * The first call creates and caches the instance; later calls return it and ignore their
         * context argument.
         */
        fun getInstance(context: Context): DefaultMainRepository =
                instance ?: DefaultMainRepository(context.applicationContext).also { instance = it }
    }

    private val prefs: SettingsStore = SettingsStore(context)
    /**
     * Reuses the shared CommunitiesRepository if one exists, otherwise creates one and stores it
     * as the shared instance.
     */
    private val communitiesRepository: CommunitiesRepository =
            CommunitiesRepository.instance ?: CommunitiesRepository(context).let {
                CommunitiesRepository.instance = it
                CommunitiesRepository.instance!!
            }
    private val ratingsStore =
            InteractionsSharedRepository.getInstance(context)
    /**
     * Uses the same reuse-or-register pattern for the shared LocationStatus.
     */
    private val locationRepository
            = LocationStatus.instance ?: LocationStatus(context).let {
        LocationStatus.instance = it
        LocationStatus.instance!!
    }

    override val isRegistered: Boolean
        get() = prefs.onboardingFinished

    val hasRecordedInteractions: Boolean
        get() = prefs.prefs.getBoolean("hasRecordedInteractions", false)

    var hasShownRatingsPrompt: Boolean
        get() = prefs.prefs.getBoolean("hasShownRatingsPrompt", false)
        set(value) {
            DeviceUtils.putBooleanPref(prefs.prefs, "hasShownRatingsPrompt", value)
        }

    override var appLaunchCount: Int
        get() = prefs.prefs.getInt("appLaunchCount", 0)
        set(value) {
            // apply() writes the preference asynchronously, but the getter sees the new in-memory
            // value at once.
            prefs.prefs.edit().putInt("appLaunchCount", value).apply()
        }

    /**
     * Reads the stored registration timestamp, passing "NONE" when the key is missing; the view
     * model treats a null result as having no registration date.
     */
    val userRegisteredDate: OffsetDateTime?
        get() = DeviceUtils.parseDateTime(prefs.prefs.getString("userIdRegisteredDateTime", "NONE"))

    override suspend fun addCommunity(communityName: String) {
        AddCommunityRequest(communitiesRepository, communityName)()
    }

    override val readAnnouncementIds: Flow<Set<String>>
        get() = communitiesRepository.readAnnouncements

    override fun observeCommunities(): Flow<CommunityInfo> = CommunitiesFlow(communitiesRepository.communities)

    override val locationPermission: StateFlow<Boolean>
        get() = locationRepository.isLocationEnabled

    override fun setLocationPermission(value: Boolean) {
        // Assigning the StateFlow value notifies locationPermission collectors; assigning an equal
        // value emits nothing.
        locationRepository.isLocationEnabled.value = value
    }

    override fun setRatingState(state: RelayState) {
        ratingsStore.bluetoothStateFlow.value = state
    }

    /**
     * Each collect starts a new collection of the wrapped flow and passes every item through
     * CommunitiesCollector.
     */
    private class CommunitiesFlow(private val wrappedFlow: Flow<NovidResponse<CommunityInfo>>) : Flow<CommunityInfo> {
        override suspend fun collect(collector: FlowCollector<CommunityInfo>) {
            wrappedFlow.collect(CommunitiesCollector(collector))
        }
    }

    private class CommunitiesCollector(private val wrappedCollector: FlowCollector<CommunityInfo>) : FlowCollector<NovidResponse<CommunityInfo>> {
        override suspend fun emit(value: NovidResponse<CommunityInfo>) {
            // A response without data (a failed refresh) is skipped.
            value.data?.let { wrappedCollector.emit(it) }
        }
    }
}
