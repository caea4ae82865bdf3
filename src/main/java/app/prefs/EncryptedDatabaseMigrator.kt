/*
 * Turns a plain SQLite database into an SQLCipher-encrypted one in place. It derives the key from
 * the userId in encryptedPrefs, opens the database with an empty passphrase, exports it into a
 * keyed temporary file in the cache directory, then deletes the original and renames the temporary
 * file onto its path. If no database file exists it returns at once, and any SQLiteException
 * during open, attach or export is reported to Firebase Analytics and the database is deleted.
 */
package app.prefs

import android.app.Application
import android.os.Bundle
import app.audio.DeviceUtils
import com.daldedex.novid.NovidApplication
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.io.File
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

object EncryptedDatabaseMigrator {
    /**
     * If the file exists, userId must hold a UUID string; an empty or malformed value makes
     * UUID.fromString throw IllegalArgumentException, which is not caught here.
     */
    fun migrateToEncrypted(context: Application, databaseName: String) {
        val applicationContext = context.applicationContext
        val encryptedPrefs = (context.applicationContext as NovidApplication).encryptedPrefs
        val databaseFile = applicationContext.getDatabasePath(databaseName)
        if (!databaseFile.exists()) {
            // On an absent path mkdirs creates it as a directory and delete removes that directory
            // again, so the parent folders exist and no file remains.
            databaseFile.mkdirs()
            databaseFile.delete()
            // The message is built but not logged.
            "Unknown database: ${databaseFile.name}"
            return
        }

        try {
            val id = UUID.fromString(encryptedPrefs.getString("userId", ""))
            // Uses the same derivation as LocalDatabase, so its SupportFactory can open the
            // exported copy.
            val passphrase = DeviceUtils.uuidToShortString(id)
            val tempDbFile = File.createTempFile(databaseName, "tmp", applicationContext.cacheDir)

            // Open the existing database without a passphrase and export it into the temporary file,
            // encrypted with the passphrase.
            SQLiteDatabase.openDatabase(databaseFile.absolutePath, "", null, 0)
                .use { encryptedDb ->
                    encryptedDb.execSQL(
                        "ATTACH DATABASE ? AS encrypted KEY ?;",
                        arrayOf(tempDbFile.absolutePath, passphrase)
                    )
                    // sqlcipher_export copies the schema and data of the main database into the
                    // attached, keyed database.
                    encryptedDb.rawExecSQL("SELECT sqlcipher_export('encrypted');") // Migrate
                    encryptedDb.execSQL("DETACH DATABASE encrypted;")
                }

            // Finish migration - replace DB files.
            databaseFile.mkdirs()
            databaseFile.delete()

            tempDbFile.renameTo(databaseFile)
        } catch (knownException: SQLiteException) {
            // The database could not be opened or exported: report it and clear the database.
            Firebase.analytics.logEvent(
                "EncryptedDatabaseWarning", Bundle().apply {
                    putString(
                        FirebaseAnalytics.Param.ITEM_NAME,
                        "Database $databaseName is not unencrypted. " +
                                "This is probably because the database passphrase is different, " +
                                "so clearing database: ${knownException.message}"
                    )
                }
            )

            // The database is removed rather than kept, so its data is lost.
            databaseFile.mkdirs()
            databaseFile.delete()
        }
    }
}
