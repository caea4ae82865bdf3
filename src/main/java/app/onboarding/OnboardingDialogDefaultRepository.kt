/*
 * Implements the onboarding repository by splitting work between local preferences and the shared
 * settings repository. The onboarding-finished flag is written and read through SettingsStore.
 * Community data, managed setup and per-community notify choices go through
 * SettingsSharedRepository, which the constructor creates if no shared instance exists yet.
 * Community joins run on the IO dispatcher.
 */
package app.onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.analytics.NovidResponse
import app.audio.DeviceUtils
import app.communities.AddCommunityRequest
import app.communities.model.CommunityInfo
import app.prefs.SettingsStore
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class OnboardingDialogDefaultRepository(context: Context) : OnboardingDialogRepository {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: OnboardingDialogDefaultRepository? = null

        /**
         * Creates the repository on the first call only, so the first caller's context is the one
         * kept.
         */
        fun getInstance(context: Context): OnboardingDialogDefaultRepository {
            if (instance == null) {
                instance = OnboardingDialogDefaultRepository(context)
            }
            return instance!!
        }
    }

    val localStorage: SettingsStore = SettingsStore(context)

    private val settingsRepository: SettingsSharedRepository

    /**
     * API level 30 is Android 11.
     */
    override val isAndroid11OrLater
        get() = Build.VERSION.SDK_INT >= 30

    init {
        // Reuses an existing shared settings instance, so every caller sees the same communities
        // state.
        if (SettingsSharedRepository.instance == null) {
            SettingsSharedRepository.instance = SettingsSharedRepository(context)
        }
        settingsRepository = SettingsSharedRepository.instance as SettingsSharedRepository
    }

    /**
     * Reads the shared repository's communities flow on each access.
     */
    override val onboardingDialogState: Flow<NovidResponse<CommunityInfo>>
        get() = settingsRepository.communitiesRepository.communities

    override val isOnboardingFinished: Boolean
        get() = localStorage.onboardingFinished

    override fun setFinishedOnboarding(finished: Boolean) {
        // Writes the flag under "finishedOnboarding", while isOnboardingFinished reads it through
        // SettingsStore.onboardingFinished.
        DeviceUtils.putBooleanPref(
            localStorage.prefs,
            "finishedOnboarding",
            finished
        )
    }

    override fun setCompletedSetup(completed: Boolean) {
        // Finishing setup is recorded as the shared repository's managed flag.
        settingsRepository.setManaged(completed)
    }

    override suspend fun addCommunity(community: String) {
        // Runs the request off the caller's thread, and the suspend call returns once the request
        // finishes.
        withContext(Dispatchers.IO) {
            AddCommunityRequest(
                settingsRepository.communitiesRepository,
                community
            )()
        }
    }

    override fun setAgreementAccepted(agreementId: String, accepted: Boolean) {
        // Acceptance is stored as the notify flag for the community with this id.
        settingsRepository.setCommunityNotify(agreementId, accepted)
    }
}
