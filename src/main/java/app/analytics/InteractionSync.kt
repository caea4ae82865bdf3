/*
 * Process-wide singleton that pushes locally stored interactions to the server and registers the
 * user with Intercom. uploadInteractions parses each row's stored JSON and wraps the parsed list,
 * with the user id, in one Kinesis record. It posts that record with the stored credentials, marks
 * every given row uploaded on success, and then repeats with all rows read back from the DAO. That
 * repetition ends when a list is empty, a response is unsuccessful or a call throws. Credentials
 * and the Intercom flag live in the encrypted preferences that both paths share.
 */
package app.analytics

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.audio.AppPermissions
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import app.data.interaction.Interaction
import app.debuglog.DebugLog
import app.interactions.InteractionsSharedRepository
import app.prefs.LocalDatabase
import app.prefs.SettingsStore
import app.sync.json.MoshiProvider
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.api.data.InteractionServerJson
import com.daldedex.novid.api.data.KinesisRecordDataJson
import com.daldedex.novid.api.data.KinesisRequestJson
import com.daldedex.novid.local.interaction.InteractionJson
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Built only through getInstance, which hands it the application context.
 */
class InteractionSync private constructor(context: Context) {

    val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    private val store = InteractionsSharedRepository.getInstance(context)
    @JvmField val localDatabase = LocalDatabase.getInstance(context)
    @JvmField val api = NovidApi.instance
    /**
     * The cast requires the application object to be a NovidApplication.
     */
    @JvmField val prefs = (context.applicationContext as NovidApplication).getEncryptedPrefs()
    @JvmField val localStore = SettingsStore(context)
    private val sessionStore = AppPermissions(context)

    private val notifications: NotificationManagerCompat = NotificationManagerCompat.from(context)

    /**
     * Registers with Intercom only when the id request succeeds and returns a non-null id; the
     * user's communities are sent as a custom attribute.
     */
    suspend fun registerIntercomUser(userId: String, password: String) {
        val intercomIdResponse = NovidApi.instance.receiveIntercomId(userId = userId, password = password)
        if (intercomIdResponse.isSuccess) {
            val intercomId = intercomIdResponse.data
            if (intercomId != null) {
                val userRegistration = Registration
                    .create()
                    .withUserId(intercomId)
                    .withUserAttributes(
                        UserAttributes.Builder()
                            .withCustomAttribute("Platform", "Android")
                            .withCustomAttribute("Is Developer", false)
                            .withCustomAttribute("Communities", DeviceStatus.instance.formatCommunityNames(localStore.communities.toList()))
                            .build()
                    )

                Intercom.client().registerIdentifiedUser(userRegistration)
                // Records in preferences that Intercom registration has happened.
                prefs.edit().putBoolean("hasReceivedIntercomId", true).apply()
            }
        }
        else "Intercom registration unsuccessful: ${intercomIdResponse.error}"
    }

    @Throws(IOException::class)
    fun uploadInteractions(interactions: List<Interaction>) {
        if (interactions.isNotEmpty()) {
            // Missing credentials fall back to the literal NONE, which is then sent as is.
            val currentUserId = prefs.getString("userId", "NONE")
            val currentPassword = prefs.getString("password","NONE")

            val interactionList = ArrayList<InteractionJson>()

            for (i in interactions) {
                // Entries that fail to parse are skipped.
                val interactionJson = MoshiProvider.moshi.adapter(InteractionJson::class.java).fromJson(i.interactionJson)
                if (interactionJson != null) {
                    interactionList.add(interactionJson)
                }
            }

            // If no entry parses, an empty data list is still uploaded.
            val jsonData = InteractionServerJson(
                userId = currentUserId,
                data = interactionList
            )

            // All interactions go in a single record on a fixed stream.
            val kinesisRecord = KinesisRequestJson(
                Records = listOf(
                    KinesisRecordDataJson(
                        data = jsonData
                    )
                ),
                StreamName = "novid-beta-stream"
            )

            // execute() blocks the calling thread until the response arrives, and network errors
            // surface as the declared IOException.
            val response = NovidApi.service.uploadInteractions(kinesisRecord,currentUserId,currentPassword).execute()

            if (response.isSuccessful) {
                // Every passed row is marked, including ones whose JSON failed to parse, and each
                // is stamped with the current time.
                interactions.forEach { interaction ->
                    localDatabase.interactionDatabase.interactionDao().updateUploaded(
                        isUploaded = true,
                        localId = interaction.localId,
                        timestampUploadedUTC = DeviceUtils.nowIsoString()
                    )
                }
                DebugLog.debug("Uploaded ${interactions.size} interactions.")

                val lost = localDatabase.interactionDatabase.interactionDao().getAll()
                uploadInteractions(lost)
            }
            else {
                // Rows stay unmarked on failure.
                DebugLog.debugRemote(DebugLog.colorRed, "Failed to upload interactions!")
            }
        }
    }

    companion object {
        private var instance: InteractionSync? = null

        /**
         * Synchronized so that concurrent first calls create one instance; the context from the
         * first call is the one kept.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): InteractionSync =
            instance ?: InteractionSync(context.applicationContext).also { instance = it }
    }
}
