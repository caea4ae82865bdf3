/*
 * Backs a settings screen by exposing repository flows as LiveData, holding the community name
 * being typed and turning user actions into repository writes. State flows from the repository
 * through lazily built LiveData, while writes go back through direct calls or coroutines in
 * viewModelScope. Construction starts a community load, and the managed flag read at that moment
 * overrides any chosen mute interval.
 */
package app.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import app.interactions.model.RecordingMode
import com.daldedex.novid.settings.data2.SettingsRepository
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.threeten.bp.OffsetDateTime
import java.util.Locale

class SettingsViewModel(@JvmField val repository: SettingsRepository) : ViewModel() {
    enum class MuteInterval(val value: Int) {
        TWO_HOURS(0),
        EIGHT_HOURS(1),
        FULL_DAY(2),
        INDEFINITE(3);

        companion object {
            /**
             * Unmatched values fall back to INDEFINITE, so 7 maps to INDEFINITE rather than
             * failing.
             */
            fun fromValue(value: Int) = entries.find { it.value == value } ?: INDEFINITE
        }
    }

    /**
     * Read once at construction, so a later change in the repository's prefsReady is not seen by
     * muteFor.
     */
    @JvmField val managed: Boolean = (repository as SettingsSharedRepository).prefsReady

    /**
     * Lazy, so the flow is only collected once the screen first reads this property.
     */
    val muteState: LiveData<Boolean> by lazy {
        repository.observeMuteState()
            .asLiveData(Dispatchers.Main + viewModelScope.coroutineContext)
    }

    val pushState: LiveData<Boolean> by lazy {
        repository.observePushState().asLiveData(Dispatchers.Main + viewModelScope.coroutineContext)
    }

    val notificationState: LiveData<RecordingMode> by lazy {
        repository.observeNotificationState()
            .asLiveData(Dispatchers.Main + viewModelScope.coroutineContext)
    }

    /**
     * Starts true, and addCommunity clears it before launching the save.
     */
    var isResponseHandled = true

    val communitiesState: LiveData<NovidResponse<CommunityInfo>> by lazy {
        repository.observeCommunities().asLiveData(viewModelScope.coroutineContext + Dispatchers.Main)
    }

    val muteIntervalState: LiveData<Int> by lazy {
        repository.observeMuteInterval().asLiveData(viewModelScope.coroutineContext)
    }

    @JvmField val communityName = MutableStateFlow("")

    /**
     * Blank input such as "  " gives false.
     */
    val hasCommunityName: LiveData<Boolean> =
        communityName.map { !it.isBlank() }.asLiveData(Dispatchers.Main + viewModelScope.coroutineContext)

    private var communitiesJob: Job? = null

    init {
        loadCommunities()
    }

    fun addCommunity() {
        isResponseHandled = false
        viewModelScope.launch { repository.saveCommunity(communityName.value) }
    }

    /**
     * A managed instance always clears the mute time and ignores the interval, and a null interval
     * stores the current time. For example, TWO_HOURS at 10:00 stores 12:00, and INDEFINITE stores
     * null.
     */
    fun muteFor(interval: MuteInterval?) {
        if (managed) {
            repository.setMuteUntil(null)
            return
        }
        if (interval == null) {
            repository.setMuteUntil(OffsetDateTime.now())
            return
        }
        repository.setMuteUntil(
            when (interval) {
                MuteInterval.TWO_HOURS -> OffsetDateTime.now().plusHours(2)
                MuteInterval.EIGHT_HOURS -> OffsetDateTime.now().plusHours(8)
                MuteInterval.FULL_DAY -> OffsetDateTime.now().plusDays(1)
                MuteInterval.INDEFINITE -> null
            }
        )
    }

    fun loadCommunities() {
        // Cancelling the previous job first keeps only the latest load running when this is called
        // again after init.
        communitiesJob?.cancel()
        communitiesJob = viewModelScope.launch {
            repository.loadCommunities()
        }
    }

    fun getCommunityName() = communityName.value

    fun isAustralian(locale: Locale): Boolean {
        // Matches two- and three-letter country codes case-insensitively, so "au" and "AUS" both
        // give true.
        return locale.country.equals("AU", true) || locale.country.equals("AUS", true)
    }

    fun updateNotificationState(notificationState: RecordingMode) {
        repository.saveNotificationState(notificationState)
    }
}
