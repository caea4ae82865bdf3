/*
 * Opens the app's two Room databases, interactions and alter egos, through one SQLCipher
 * SupportFactory keyed from the stored user id, and keeps them in a singleton created on first
 * use. getInstance locks on the companion, so only one instance is built. saveAlterEgos marks
 * alter egos as uploaded through the alter-ego DAO.
 */
package app.prefs

import android.content.Context
import androidx.room.Room
import app.audio.DeviceUtils
import app.analytics.NovidApi
import app.velvazo.store.VelvaZo
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.local.velvazo.VelvaZoDatabase
import com.daldedex.novid.local.interaction.InteractionDatabase
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

class LocalDatabase private constructor(context: Context) {
    companion object {
        @JvmField
        var instance: LocalDatabase? = null

        /** The one LocalDatabase of the app, opened on first use. */
        @JvmStatic
        fun getInstance(context: Context): LocalDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock keeps two threads that both saw null from
                // building two instances; only the application context is passed on.
                instance ?: LocalDatabase(context.applicationContext).also { instance = it }
            }
    }

    val settings = NovidApi.instance
    val interactionDatabase: InteractionDatabase
    val velvaZoDatabase: VelvaZoDatabase

    init {
        val encryptedPrefs = (context.applicationContext as NovidApplication).encryptedPrefs
        // Throws IllegalArgumentException if userId is missing or not a UUID;
        // EncryptedDatabaseMigrator must derive the same key.
        val id = UUID.fromString(encryptedPrefs.getString("userId", ""))
        val passphrase = DeviceUtils.uuidToShortString(id)
        val passphraseBytes = SQLiteDatabase.getBytes(passphrase.toCharArray())
        // A single factory serves both databases, so both use the same key.
        val factory = SupportFactory(passphraseBytes, null, false)

        interactionDatabase = Room.databaseBuilder(
            context,
            InteractionDatabase::class.java,
            "novid_interactions_db"
        )
            .openHelperFactory(factory)
            .build()

        velvaZoDatabase = Room.databaseBuilder(
            context,
            VelvaZoDatabase::class.java,
            "novid_alteregos_db"
        )
            .openHelperFactory(factory)
            .build()
    }

    /**
     * Marks each alter ego uploaded by localId with the current local date-time string; an empty list
     * does nothing.
     */
    fun saveAlterEgos(alterEgos: List<VelvaZo>) {
        // The DAO and the timestamp are fetched inside the loop, so each row gets its own current
        // time.
        for (velvaZo in alterEgos) {
            val dao = velvaZoDatabase.velvaZoDao()
            val localId = velvaZo.localId
            val currentTime = DeviceUtils.nowIsoString()
            dao.updateUploaded(true, localId, currentTime)
        }
    }
}
