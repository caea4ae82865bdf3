/*
 * Exposes main-screen state as LiveData: an unread-announcements flag, location permission and a
 * one-time ratings prompt decision. The flag and permission LiveData are built lazily from
 * repository flows in viewModelScope's context. The ratings decision is made once in init from
 * stored preferences, and it is persisted so the prompt is not offered again.
 */
package app.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.combine
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class MainActivityViewModel(val repository: MainRepository) : ViewModel() {

    /**
     * Recomputed whenever either the read-ID set or the community data emits, using the latest
     * value of each.
     */
    val unreadAnnouncements: LiveData<Boolean> by lazy {
        repository.readAnnouncementIds
                .combine(repository.observeCommunities(), UnreadAnnouncementsCheck()::invoke)
                .asLiveData(viewModelScope.coroutineContext)
    }

    val locationPermission: LiveData<Boolean> by lazy {
        repository.locationPermission.asLiveData(viewModelScope.coroutineContext)
    }

    private val ratingsPromptData = MutableLiveData<Boolean>()
    init {
        // Requires a DefaultMainRepository; any other MainRepository implementation throws
        // ClassCastException here.
        val userRegisteredDate = (repository as DefaultMainRepository).userRegisteredDate
        if (userRegisteredDate == null) ratingsPromptData.value = false
        else {
            val daysSinceRegister = Duration.between(userRegisteredDate.toLocalDateTime(), LocalDateTime.now())
            val intervalBetweenPrompts = Duration.ofDays(ScanConstants.RATING_MIN_DAYS.toLong())
            // Diagnostic summary; the text is built but not used further
            "App launch count: ${repository.appLaunchCount}, hasRecordedInteractions: ${repository.hasRecordedInteractions}, Has seen ratings prompt: ${repository.hasShownRatingsPrompt}, Time elapsed from register date: $daysSinceRegister"
            // Example: on the fifth launch, with interactions recorded, registration older than
            // RATING_MIN_DAYS and the prompt unseen, the result is true. The flag is stored first,
            // so later view models get false.
            if (!repository.hasShownRatingsPrompt && repository.appLaunchCount > 3 && repository.hasRecordedInteractions && daysSinceRegister > intervalBetweenPrompts) {
                repository.hasShownRatingsPrompt = true
                ratingsPromptData.value = true
            }
            else ratingsPromptData.value = false
        }
    }
    val ratingsPrompt: LiveData<Boolean> = ratingsPromptData

    val isRegistered
        get() = repository.isRegistered
}
