package app.community.announcements

import androidx.navigation.fragment.findNavController
import com.daldedex.novid.R
import com.daldedex.novid.communities.data.values.CommunitySurveyJson
import com.daldedex.novid.communities.views.CommunityFragment

class SurveyClickListener (
    private val communityFragment: CommunityFragment,
): (CommunitySurveyJson) -> Unit {
    override fun invoke(json: CommunitySurveyJson) {
        val sharedViewModel = communityFragment.sharedViewModel
        // The URL is set on the shared view model before navigating, so the link screen can read
        // it on arrival.
        sharedViewModel.urlLiveData.value = json.url
        val sharedViewModel2 = communityFragment.sharedViewModel
        json.needsAuth
        try {
            // Any navigation error is swallowed, so the user stays on the current screen.
            communityFragment.findNavController().navigate(R.id.action_navigation_community_to_navigation_community_link, null, null)
        } catch (ex: Exception) {

        }
    }
}
