/*
 * Stores and reads app settings from the application's shared preferences, exposing them as typed
 * Kotlin properties and setters. Each getter reads the preferences again on every access, so there
 * is no cached state apart from the lazily built Moshi adapters in the companion object. Values
 * stored as JSON are decoded with those adapters, and a stored value that fails to decode is
 * deleted so that the next read falls back to the default.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.audio.DeviceUtils
import app.sync.json.MoshiProvider
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.api.data.UpdateUserResponseJson
import com.daldedex.novid.communities.data.CommunityJson
import com.daldedex.novid.faq.data.FAQJson
import com.daldedex.novid.interactions.data.FrameResponseJson
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.settings.data.TotalUserCountJson
import com.daldedex.novid.status.data.Exposure
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusLogItemJson
import com.squareup.moshi.Types
import org.threeten.bp.OffsetDateTime

class SettingsStore(context: Context) {
    /**
     * The application context must be a NovidApplication, or the cast throws ClassCastException
     * when the store is constructed.
     */
    val prefs: SharedPreferences = (context.applicationContext as NovidApplication).encryptedPrefs

    /**
     * A missing key reads as an empty string rather than null.
     */
    val userId: String
        get() = prefs.getString("userId", "")!!
    val velvaZo: String
        get() = prefs.getString("velvaZo", "")!!
    val password: String
        get() = prefs.getString("password", "")!!
    val onboardingFinished: Boolean
        get() = prefs.getBoolean("finishedOnboarding", false)
    val lastAcceptedPrivacyPolicy: String?
        get() = prefs.getString("com.daldedex.novid.lastAcceptedPrivacyPolicy", null)
    val killSwitchEnabled: Boolean
        get() = prefs.getBoolean("com.daldedex.novid.SHAREDPREF_KEY_KILL_SWITCH", false)
    val lastReadAnnouncements: Set<String>
        get() = prefs.getStringSet("novid.lastReadAnnouncements", emptySet()) as Set<String>

    val remoteTrigger: UpdateUserResponseJson?
        get() {
            // A missing or blank value returns null without calling Moshi.
            val triggerJson = prefs.getString("com.daldedex.novid.SHAREDPREF_KEY_REMOTE_TRIGGER", "") ?: ""
            return if (triggerJson.isBlank()) null
            else try {
                // A parse failure removes the key, so every later read sees a blank value and
                // returns null straight away.
                MoshiProvider.moshi.adapter(UpdateUserResponseJson::class.java).fromJson(triggerJson)
            } catch (ex: Exception) {
                prefs.edit().remove("com.daldedex.novid.SHAREDPREF_KEY_REMOTE_TRIGGER").apply() // just in case the format is fucked up
                null
            }
        }

    /**
     * When parseDateTime returns null, the result is OffsetDateTime.MIN, so any real timestamp
     * compares as later than it.
     */
    val lastServerInteractionsCheckTime: OffsetDateTime
        get() = DeviceUtils.parseDateTime(prefs.getString("novid.lastServerInteractionsCheckTime", "NONE"))
                ?: OffsetDateTime.MIN

    /**
     * apply() commits in memory at once and writes to disk in the background.
     */
    fun setScanEnabled(enabled: Boolean) = prefs.edit()
            .putBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", enabled)
            .apply()

    var communities: Array<CommunityJson>
        get() {
            // This follows the same pattern as remoteTrigger: a blank value, a null decode result
            // or an exception all give an empty array, and an exception also deletes the stored
            // JSON.
            val communitiesJson = prefs.getString("novid.communities", "") ?: ""
            if (communitiesJson.isBlank()) {
                return emptyArray()
            }
            return try {
                listCommunityJsonAdapter.fromJson(communitiesJson)?.toTypedArray() ?: emptyArray()
            } catch (ex: Exception) {
                prefs.edit().remove("novid.communities").apply() // just in case the format is fucked up
                return emptyArray()
            }
        }
        set(value) {
            // The array is turned into a List so the list adapter can encode it.
            val newJson = listCommunityJsonAdapter.toJson(value.toList())
            DeviceUtils.putStringPref(prefs, "novid.communities", newJson)
        }

    fun setCommunityNotificationDisabled(notificationTopicId: String, disabled: Boolean) {
        val key = "novid.communities.disabledNotifications"
        // The set is copied because a set returned by getStringSet must not be changed in place.
        // Adding an id that is already present, or removing one that is absent, leaves the set as
        // it was, but it is still written back.
        val notificationTopicIds = (prefs.getStringSet(key, emptySet()) as Set<String>).toMutableSet()
        if (disabled) notificationTopicIds.add(notificationTopicId)
        else notificationTopicIds.remove(notificationTopicId)
        prefs.edit().putStringSet(key, notificationTopicIds).apply()
    }

    /**
     * Each adapter is built once, on first use, and shared by all SettingsStore instances.
     * Types.newParameterizedType supplies the element type, which Kotlin's List::class.java alone
     * would lose.
     */
    companion object {
        // JSON
        val listExposureAdapter by lazy { MoshiProvider.moshi.adapter<List<Exposure>>(Types.newParameterizedType(List::class.java, Exposure::class.java)) }
        val listStatusLogItemAdapter by lazy { MoshiProvider.moshi.adapter<List<StatusLogItemJson>>(Types.newParameterizedType(List::class.java, StatusLogItemJson::class.java)) }
        val listStatusButtonAdapter by lazy { MoshiProvider.moshi.adapter<List<StatusButtonJson>>(Types.newParameterizedType(List::class.java, StatusButtonJson::class.java)) }
        val listFaqsAdapter by lazy { MoshiProvider.moshi.adapter<List<FAQJson>>(Types.newParameterizedType(List::class.java, FAQJson::class.java)) }
        val listCommunityJsonAdapter by lazy { MoshiProvider.moshi.adapter<List<CommunityJson>>(Types.newParameterizedType(List::class.java, CommunityJson::class.java)) }
        val networkResponseJsonAdapter by lazy { MoshiProvider.moshi.adapter(NetworkChartResponseJson::class.java) }
        /**
         * The declared element type is nullable, so decoded lists may contain null entries.
         */
        val listFrameAdapter by lazy { MoshiProvider.moshi.adapter<List<FrameResponseJson?>>(Types.newParameterizedType(List::class.java, FrameResponseJson::class.java)) }
        val totalUserCountAdapter by lazy { MoshiProvider.moshi.adapter(TotalUserCountJson::class.java) }
    }
}
