/*
 * Holds one shared repository that exposes the user's report flags and status log as state flows,
 * both seeded from shared preferences when the repository is built. The log flow starts with the
 * cached array, marked as coming from cache. updateStatusLogItems fetches the log from the API,
 * writes any returned data back to that cache as JSON, then publishes the response. Instances come
 * from getInstance, which builds one from the application context on first use.
 */
package app.status.cache

import android.content.Context
import app.audio.DeviceUtils
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.prefs.SettingsStore
import com.daldedex.novid.status.data.StatusLogItemJson
import kotlinx.coroutines.flow.MutableStateFlow

class StatusLogItemRepository private constructor(context: Context) {
    private val api = NovidApi.instance
    private val prefs = SettingsStore(context)

    /**
     * Each flag is read once at construction from its own key, defaulting to false. Later
     * preference writes reach this flow only if some caller assigns its value.
     */
    val reportStatusState: MutableStateFlow<StatusInfo> =
        MutableStateFlow(
            StatusInfo(
                hasReportedPositiveUnverified = prefs.prefs.getBoolean("submittedPositiveReportUnverified", false),
                hasReportedPositiveVerified = prefs.prefs.getBoolean("submittedPositiveReportVerified", false),
                hasReportedNegativeUnverified = prefs.prefs.getBoolean("submittedNegativeReportUnverified", false),
                hasReportedNegativeVerified = prefs.prefs.getBoolean("submittedNegativeReportVerified", false),
                hasReportedExposureManualUnverified = prefs.prefs.getBoolean("submittedExposureManualUnverified", false),
                hasReportedExposureManualVerified = prefs.prefs.getBoolean("submittedExposureManualVerified", false),
                hasReceivedExposureAutoUnverified = prefs.prefs.getBoolean("receivedExposureAutoUnverified", false),
                hasReceivedExposureAutoVerified = prefs.prefs.getBoolean("receivedExposureAutoVerified", false),
                hasReportedSymptomsUnverified = prefs.prefs.getBoolean("submittedSymptomsReportUnverified", false),
                hasReportedSymptomsVerified = prefs.prefs.getBoolean("submittedSymptomsReportVerified", false),
                hasReportedVaccinationUnverified = prefs.prefs.getBoolean("submittedVaccinationReportUnverified", false),
                hasReportedVaccinationVerified = prefs.prefs.getBoolean("submittedVaccinationReportVerified", false)
            )
        )

    /**
     * Must stay declared after prefs: Kotlin runs property initializers in declaration order, and
     * getCachedStatusLogItems reads prefs.
     */
    val statusLogItemsState: MutableStateFlow<NovidResponse<Array<StatusLogItemJson>>> =
        MutableStateFlow(
            NovidResponse(data = getCachedStatusLogItems(), fromCache = true)
        )

    // Reads the cached status log; an unreadable cache is dropped and treated as empty.
    private fun getCachedStatusLogItems(): Array<StatusLogItemJson> {
        // Used only by the failure branch, so a corrupt entry is deleted and later reads return
        // empty without parsing again.
        fun removeCache() {
            prefs.prefs.edit().remove("cachedStatusLogItems").apply()
        }

        // A missing key and an empty stored string both yield an empty array without invoking the
        // adapter.
        return if (prefs.prefs.getString("cachedStatusLogItems", "")
                .isNullOrEmpty()
        ) {
            arrayOf()
        } else {
            try {
                // A null result from the adapter becomes an empty array. Any exception, such as
                // malformed JSON, prints the trace, removes the key and returns empty.
                val cachedStatusLogItems =
                    SettingsStore.listStatusLogItemAdapter
                        .fromJson(
                            prefs.prefs.getString(
                                "cachedStatusLogItems",
                                "[]"
                            ) as String
                        )

                cachedStatusLogItems?.toTypedArray() ?: arrayOf()
            } catch (e: Exception) {
                e.printStackTrace()
                removeCache()
                arrayOf()
            }
        }
    }

    suspend fun updateStatusLogItems() {
        // Exceptions from this call are not caught here. They reach the caller and leave both the
        // cache and the flow unchanged.
        val statusLogItems = api.getStatusLog(prefs.userId, prefs.password)

        // Only a response carrying data replaces the cached copy.
        statusLogItems.data?.let {
            val json = SettingsStore.listStatusLogItemAdapter
                .toJson(it.toList())

            DeviceUtils.putStringPref(
                prefs.prefs,
                "cachedStatusLogItems",
                json
            )
        }
        // Assigned even when data is null, so collectors see failed responses too. In that case
        // the cache still holds the last list that did carry data.
        this.statusLogItemsState.value = statusLogItems
    }

    companion object {
        var INSTANCE: StatusLogItemRepository? = null

        /**
         * The first caller's context builds the shared instance; later contexts are ignored.
         */
        fun getInstance(context: Context): StatusLogItemRepository =
            INSTANCE ?: StatusLogItemRepository(context.applicationContext).also { INSTANCE = it }
    }
}
