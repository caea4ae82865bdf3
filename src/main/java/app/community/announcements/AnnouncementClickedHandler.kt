package app.community.announcements

import app.communities.announcements.CommunityAnnouncementViewRepresentation

class AnnouncementClickedHandler(
    private val viewModel: CommunityViewModel
) {

    // Toggles the announcement in the second id set and takes the first set fresh from the repository.
    suspend fun handle(
        announcementIds: Pair<Set<String>, Set<String>>,
        announcement: CommunityAnnouncementViewRepresentation
    ) : Pair<Set<String>, Set<String>> {
        val (_, announcementsExpandedIds) = announcementIds

        // A copy, so the passed-in set is not changed. When add returns false the id was already
        // there, so it is removed.
        val expandedIdsSet = announcementsExpandedIds.toHashSet().also {
            if (!it.add(announcement.id)) it.remove(announcement.id)
        }

        viewModel.repository.setSelectedCommunity(announcement.id)

        val subscribedIds = viewModel.repository.getSubscribedTopics()
        return Pair(subscribedIds, expandedIdsSet)
    }
}
