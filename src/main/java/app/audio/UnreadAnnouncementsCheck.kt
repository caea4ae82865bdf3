/*
 * Returns true if any community JSON entry has an announcement whose id is not in the read set;
 * null or empty lists count as fully read.
 */
package app.audio

import app.communities.model.CommunityInfo

class UnreadAnnouncementsCheck {
    operator suspend fun invoke(read: Set<String>, community: CommunityInfo): Boolean =
        community.communityJsonList.any { communityJson ->
            communityJson.announcements?.let {
                it.isNotEmpty() && it.any { announcement -> announcement.id !in read }
            } ?: false
        }
}
