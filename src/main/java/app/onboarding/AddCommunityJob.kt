/*
 * Wraps one community join as a callable job that hands the name to the view model's repository.
 */
package app.onboarding

class AddCommunityJob(
    private val onboardingDialogViewModel: OnboardingDialogViewModel,
    private val community: String
) {
    suspend operator fun invoke() {
        onboardingDialogViewModel.repository.addCommunity(community)
    }
}
