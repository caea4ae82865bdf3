/*
 * Holds paged announcements and selects the current page by index. A non-empty list with an
 * out-of-range index throws on construction. For example, with 3 pages and index 1, both hasNext
 * and hasPrevious are true.
 */
package app.communities.announcements

data class CommunityAnnouncementsViewRepresentation(
        val allAnnouncements: List<List<CommunityAnnouncementViewRepresentation>>,
        val index: Int
) {
    @JvmField
    val currentAnnouncements = when(allAnnouncements.isEmpty()) {
        true -> emptyList()
        false -> allAnnouncements[index]
    }
    @JvmField
    val hasAnnouncements = currentAnnouncements.isNotEmpty()
    @JvmField
    val isEmpty = currentAnnouncements.isEmpty()
    @JvmField
    val hasNext = index < allAnnouncements.lastIndex
    @JvmField
    val hasPrevious = index > 0
    @JvmField
    val hasMultiplePages = hasNext || hasPrevious
}
