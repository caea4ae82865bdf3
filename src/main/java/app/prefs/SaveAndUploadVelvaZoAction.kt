/*
 * Inserts an alter ego locally, then uploads it, and on success marks the inserted row as
 * uploaded; a failed upload leaves the row stored but unmarked.
 */
package app.prefs

import app.debuglog.DebugLog
import app.velvazo.store.VelvaZo

class SaveAndUploadVelvaZoAction(
    private val localDatabase: LocalDatabase,
    private val velvaZo: VelvaZo,
    private val userId: String,
    private val authToken: String
) {
    suspend operator fun invoke() {
        val localId = localDatabase.velvaZoDatabase.velvaZoDao().insert(velvaZo)
        val success =
            localDatabase.settings.uploadAlterEgos(userId, authToken, arrayListOf(velvaZo))
        if (success) {
            // The copy carries the id returned by insert, so saveAlterEgos updates the row just
            // written.
            localDatabase.saveAlterEgos(arrayListOf(velvaZo.copy(localId = localId)))
            DebugLog.logRemote(DebugLog.colorGreen, "Immediately uploaded Alter Ego")
        } else {
            DebugLog.logRemote(DebugLog.colorRed, "Failed to upload Alter Ego")
        }
    }
}
