/*
 * Carries the id of the announcement to mark as viewed.
 */
package app.communities.announcements

data class CommunityAnnouncementViewedRequest(
        val announcementId: String
)
