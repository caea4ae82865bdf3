/*
 * Defines what the onboarding dialog needs from storage: the communities stream, the finished and
 * platform-version flags, and writes for completion, setup, community joins and agreement choices.
 */
package app.onboarding

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import kotlinx.coroutines.flow.Flow

interface OnboardingDialogRepository {
    val onboardingDialogState: Flow<NovidResponse<CommunityInfo>>
    val isOnboardingFinished: Boolean

    val isAndroid11OrLater: Boolean

    fun setFinishedOnboarding(finished: Boolean)
    fun setCompletedSetup(completed: Boolean)
    suspend fun addCommunity(community: String)
    fun setAgreementAccepted(agreementId: String, accepted: Boolean)
}
