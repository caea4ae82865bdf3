/*
 * Opens the link screen for a tapped community link and passes its needsAuth flag and URL as
 * arguments.
 */
package app.community.announcements

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.daldedex.novid.R
import com.daldedex.novid.communities.data.values.CommunityLinkJson
import com.daldedex.novid.communities.views.CommunityFragment

class LinkClickListener2 (
    private val communityFragment: CommunityFragment,
): (CommunityLinkJson) -> Unit {
    override fun invoke(json: CommunityLinkJson) {
        try {
            // Exceptions from findNavController or navigate end in the empty catch, and the tap
            // then has no effect.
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
