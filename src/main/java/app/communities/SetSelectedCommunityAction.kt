/*
 * Reports an announcement as viewed to the API, then adds its id to the locally stored read set
 * and republishes that set on readAnnouncements. The API result is not checked, so the local
 * update always runs.
 */
package app.communities

class SetSelectedCommunityAction (private val repository: CommunitiesRepository, private val announcementId: String) {
    suspend operator fun invoke() {
        repository.api.updateViewedAnnouncement(repository.preferences.userId, repository.preferences.password, announcementId = announcementId)
        val announcementPreferences = repository.announcementPreferences
        // The stored set is copied into a mutable set before adding the id, and the whole set is
        // written back under the same key.
        val lastReadAnnouncements = announcementPreferences.lastReadAnnouncements.toMutableSet()
        lastReadAnnouncements.add(announcementId)
        announcementPreferences.prefs.edit().putStringSet("novid.lastReadAnnouncements", lastReadAnnouncements).apply()
        repository.readAnnouncements.value = announcementPreferences.lastReadAnnouncements
    }
}
