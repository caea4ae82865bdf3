/*
 * Builds the app's ViewModels and hands each one the repository it needs. The constructor creates
 * every repository once from the given Context, so all ViewModels made by one factory share them,
 * while create builds a new ViewModel on each call. create tests the requested class against each
 * known ViewModel in a fixed order with isAssignableFrom, returns the first match with an
 * unchecked cast to T, and throws if none matches.
 */
package app.audio

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.communities.model.CommunityRepositoryImpl
import app.community.announcements.CommunityViewModel
import app.community.link.CommunityLinkViewModel
import app.faq.FaqViewModel
import app.faq.data.FaqRepositoryImpl
import app.home.HomeViewModel
import app.home.data.HomeDatabaseRepository
import app.network.chart.ChartUiState
import app.onboarding.OnboardingDialogDefaultRepository
import app.refresh.RefreshViewModel
import app.refresh.data.RefreshImplementedRepository
import app.settings.SettingsViewModel
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import app.status.cache.ExposuresDatabaseRepository
import app.status.cache.StatusDatabaseRepository
import app.status.exposuretoken.listeners.ExposureTokenImplementedRepository
import app.status.exposuretoken.listeners.ExposureTokenViewModel
import app.status.ui.ExposuresViewModel
import app.status.ui.StatusViewModel

class AppViewModelFactory(context: Context) : ViewModelProvider.Factory {

    /**
     * All repositories are built when the factory is built, even if only one ViewModel is ever
     * requested.
     */
    private val sensorRepository = HomeDatabaseRepository(context)
    private val faqRepository = FaqRepositoryImpl.getInstance(context)
    private val settingsRepository = SettingsSharedRepository.getInstance(context)
    private val recordingRepository = RefreshImplementedRepository(context)
    private val historyRepository = ExposuresDatabaseRepository(context)
    private val profileRepository = StatusDatabaseRepository(context)
    private val mainRepository = DefaultMainRepository.getInstance(context)
    /**
     * The same instance is passed to all three community ViewModels, so they work on one shared
     * repository object.
     */
    private val reportRepository = CommunityRepositoryImpl(context)
    private val ultrasoundRepository = ExposureTokenImplementedRepository(context)

    init {
        // Creates the onboarding singleton up front; the instance itself is not kept here.
        OnboardingDialogDefaultRepository.getInstance(context.applicationContext)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches when modelClass is a supertype, so a request for
        // ViewModel::class.java itself lands here and gets a HomeViewModel; the order of these
        // checks decides what a broad request returns.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            return HomeViewModel(sensorRepository) as T
        }

        if (modelClass.isAssignableFrom(FaqViewModel::class.java)) {
            return FaqViewModel(faqRepository) as T
        }

        if (modelClass.isAssignableFrom(ExposuresViewModel::class.java)) {
            return ExposuresViewModel(historyRepository) as T
        }

        if (modelClass.isAssignableFrom(StatusViewModel::class.java)) {
            return StatusViewModel(profileRepository) as T
        }

        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            return SettingsViewModel(settingsRepository) as T
        }

        if (modelClass.isAssignableFrom(RefreshViewModel::class.java)) {
            return RefreshViewModel(recordingRepository) as T
        }

        if (modelClass.isAssignableFrom(MainActivityViewModel::class.java)) {
            return MainActivityViewModel(mainRepository) as T
        }
        if (modelClass.isAssignableFrom(CommunityViewModel::class.java)) {
            return CommunityViewModel(reportRepository) as T
        }
        if (modelClass.isAssignableFrom(CommunityLinkViewModel::class.java)) {
            return CommunityLinkViewModel(reportRepository) as T
        }
        // A second CommunityViewModel from another package, named in full to tell it apart from
        // the imported one.
        if (modelClass.isAssignableFrom(communities.viewmodel.CommunityViewModel::class.java)) {
            return communities.viewmodel.CommunityViewModel(reportRepository) as T
        }

        if (modelClass.isAssignableFrom(ExposureTokenViewModel::class.java)) {
            return ExposureTokenViewModel(ultrasoundRepository) as T
        }

        // ChartUiState takes no repository and is built fresh on each call.
        if (modelClass.isAssignableFrom(ChartUiState::class.java)) {
            return ChartUiState() as T
        }

        // Reached when no branch matches, for example for a ViewModel subclass not listed above.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
