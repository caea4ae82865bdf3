package app.onboarding

import android.content.Context
import g.p.j0
import g.p.m0

@Suppress("UNCHECKED_CAST")
class OnboardingViewModelFactory(
    context: Context,
    private val isHowItWorks: Boolean,
    private val communityToJoin: String?
) : m0 {

    val repository: OnboardingDialogRepository

    /**
     * Creates the shared repository on first use with the application context, so the static
     * instance holds no Activity.
     */
    init {
        if (OnboardingDialogDefaultRepository.instance == null) {
            OnboardingDialogDefaultRepository.instance = OnboardingDialogDefaultRepository(
                context.applicationContext
            )
        }
        repository = OnboardingDialogDefaultRepository.instance as OnboardingDialogDefaultRepository
    }

    override fun <T : j0> a(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(OnboardingDialogViewModel::class.java)) {
            return OnboardingDialogViewModel(
                repository,
                isHowItWorks,
                communityToJoin
            )
                    as T
        }
        // Only OnboardingDialogViewModel or its supertypes can be built here; any other class
        // throws.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
