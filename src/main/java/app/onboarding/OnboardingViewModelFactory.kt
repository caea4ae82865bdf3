/*
 * Builds OnboardingDialogViewModel with the shared default repository and the flow options passed
 * in. The constructor creates that repository from the application context when no instance
 * exists, so it holds no activity. create rejects any other view model class with
 * IllegalArgumentException.
 */
package app.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class OnboardingViewModelFactory(
    context: Context,
    private val isHowItWorks: Boolean,
    private val communityToJoin: String?
) : ViewModelProvider.Factory {

    val repository: OnboardingDialogRepository

    init {
        if (OnboardingDialogDefaultRepository.instance == null) {
            OnboardingDialogDefaultRepository.instance = OnboardingDialogDefaultRepository(
                context.applicationContext
            )
        }
        repository = OnboardingDialogDefaultRepository.instance as OnboardingDialogDefaultRepository
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of OnboardingDialogViewModel.
        if (modelClass.isAssignableFrom(OnboardingDialogViewModel::class.java)) {
            return OnboardingDialogViewModel(
                repository,
                isHowItWorks,
                communityToJoin
            )
                    as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
