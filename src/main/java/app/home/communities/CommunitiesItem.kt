/*
 * Holds the display data for one community row, along with the source record it was built from.
 * Equality and hashing cover all six constructor values, so the diff callback sees any change in
 * title, image, text, count, unread flag or source as a different item. The visibility flag is
 * derived from the secondary text and is not compared.
 */
package app.home.communities

import com.daldedex.novid.communities.data.CommunityJson

class CommunitiesItem(
    val title: String,
    val image: String?,
    secondaryText: String?,
    val memberCount: Int,
    val hasUnreadAnnouncements: Boolean,
    val originalItem: CommunityJson
) {
    val secondaryText: String? =  secondaryText

    /**
     * Computed once at construction; a null secondary text hides it, while an empty string still
     * counts as shown.
     */
    val isSecondaryTextShown: Boolean = secondaryText != null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommunitiesItem) return false

        if (title != other.title) return false
        if (image != other.image) return false
        if (secondaryText != other.secondaryText) return false
        if (memberCount != other.memberCount) return false
        if (hasUnreadAnnouncements != other.hasUnreadAnnouncements) return false
        if (originalItem != other.originalItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // Nullable fields add 0 when null, so two rows that differ only by a null versus a
        // non-null image usually hash differently.
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (secondaryText?.hashCode() ?: 0)
        result = 31 * result + memberCount
        result = 31 * result + (if (hasUnreadAnnouncements) 1 else 0)
        result = 31 * result + originalItem.hashCode()
        return result
    }

    override fun toString(): String {
        return "CommunitiesItem(title=$title, image=$image, secondaryText=$secondaryText, memberCount=$memberCount, hasUnreadAnnouncements=$hasUnreadAnnouncements, originalItem=$originalItem)"
    }


}
