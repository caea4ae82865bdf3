/*
 * Describes one onboarding page through string resource ids. The header, disclaimer, secondary
 * button and animation are optional, and finalPage defaults to false.
 */
package app.onboarding

import androidx.annotation.StringRes

data class OnboardingPageState(
    val pageType: OnboardingPageType,
    @StringRes val headerString: Int?,
    @StringRes val subheaderString: Int,
    val bodyString: ResourceStringInfo,
    val disclaimerString: ResourceStringInfo?,
    @StringRes val primaryButtonTextResId: Int,
    @StringRes val secondaryButtonTextResId: Int?,
    val explainerAnimationName: String?,
    val finalPage: Boolean = false
)
