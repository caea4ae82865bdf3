package app.communities.announcements

/**
 * When allAnnouncements is non-empty, index must be a valid page, e.g. 0..2 for three pages.
 */
data class CommunityAnnouncementsViewRepresentation(
        val allAnnouncements: List<List<CommunityAnnouncementViewRepresentation>>,
        val index: Int
) {
    val currentAnnouncements = when(allAnnouncements.isEmpty()) {
        true -> emptyList()
        false -> allAnnouncements[index]
    }
    val hasAnnouncements = currentAnnouncements.isNotEmpty()
    val isEmpty = currentAnnouncements.isEmpty()
    /**
     * Index 1 of three pages gives hasNext and hasPrevious.
     */
    val hasNext = index < allAnnouncements.lastIndex
    val hasPrevious = index > 0
    val hasMultiplePages = hasNext || hasPrevious
}
