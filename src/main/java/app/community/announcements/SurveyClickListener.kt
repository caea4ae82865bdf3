package app.community.announcements

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.daldedex.novid.R
import com.daldedex.novid.communities.data.values.CommunitySurveyJson
import com.daldedex.novid.communities.views.CommunityFragment

class SurveyClickListener (
    private val communityFragment: CommunityFragment,
): (CommunitySurveyJson) -> Unit {
    override fun invoke(json: CommunitySurveyJson) {
        val sharedViewModel = communityFragment.sharedViewModel
        // The URL is also kept on the shared view model of the community screen.
        sharedViewModel.urlLiveData.value = json.url
        val sharedViewModel2 = communityFragment.sharedViewModel
        try {
            // Any navigation error is swallowed, so the user stays on the current screen. The link
            // screen reads the survey from its arguments.
            communityFragment.findNavController().navigate(
                R.id.action_navigation_community_to_navigation_community_link,
                bundleOf(
                    "com.daldedex.novid.KEY_COMMUNITY_LINK_NEEDS_AUTH" to json.needsAuth,
                    "com.daldedex.novid.KEY_COMMUNITY_LINK_URL" to json.url
                ),
                null
            )
        } catch (ex: Exception) {

        }
    }
}
