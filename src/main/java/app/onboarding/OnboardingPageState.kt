package app.onboarding

import androidx.annotation.StringRes

/**
 * A null string id means that element is absent; confetti is off unless requested.
 */
data class OnboardingPageState(
    val pageType: OnboardingPageType,
    @StringRes val sectionString: Int?,
    @StringRes val titleString: Int,
    val textDescriptionString: ResourceStringInfo,
    val textDisclaimerString: ResourceStringInfo?,
    @StringRes val primaryButtonString: Int,
    @StringRes val secondaryButtonString: Int?,
    val animation: String?,
    val showConfetti: Boolean = false
)
