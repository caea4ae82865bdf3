/*
 * Applies a requested subscription state for a community through the repository and returns that
 * same state to the caller.
 */
package app.community.announcements

import com.daldedex.novid.communities.data.CommunityJson

class NotificationSwitchHandler(
    private val viewModel: CommunityViewModel
) {

    suspend operator fun invoke(
        state: Boolean,
        community: CommunityJson?
    ): Boolean {
        val newState = state
        viewModel.repository.setTopicSubscribed(community, newState)

        return newState
    }

    fun resetSubscription(): Boolean {
        // Always returns false, whatever the repository call does.
        viewModel.repository.setTopicSubscribed(null, false)
        return false
    }
}
