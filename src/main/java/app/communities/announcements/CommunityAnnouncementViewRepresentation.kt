/*
 * Holds the immutable display state of one announcement, including its read and expanded flags.
 */
package app.communities.announcements

import org.threeten.bp.OffsetDateTime

data class CommunityAnnouncementViewRepresentation(
        val id: String,
        val subject: String,
        val body: String,
        val hasBeenRead: Boolean,
        val isExpanded: Boolean,
        val date: OffsetDateTime
)
