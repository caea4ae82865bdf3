/*
 * Pairs a page's content with whether it ends the page sequence.
 */
package app.onboarding

data class OnboardingPageInfo(
    val onboardingPageState: OnboardingPageState,
    val isLastPage: Boolean
)
