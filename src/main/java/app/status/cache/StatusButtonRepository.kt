/*
 * Caches status buttons in a state flow seeded from shared preferences, then refreshes them from
 * the API. Construction parses cachedStatusButtons, falls back to an empty array, and marks the
 * result fromCache. updateStatusButtons fetches with the stored credentials, rewrites the cache
 * when data arrives, and publishes the response in every case.
 */
package app.status.cache

import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.audio.DeviceUtils
import app.prefs.SettingsStore
import com.daldedex.novid.status.data.StatusButtonJson
import kotlinx.coroutines.flow.MutableStateFlow

class StatusButtonRepository(context: Context) {
    private val database = NovidApi.instance
    private val storage = SettingsStore(context)

    val statusButtonsState: MutableStateFlow<NovidResponse<Array<StatusButtonJson>>>

    init {
        val sharedPreferences = storage.prefs
        val initialStatusButtonsData = sharedPreferences
            .getString("cachedStatusButtons", "")
            .let { cachedString ->
                try {
                    // A missing or empty string skips parsing. A parse exception clears the stored
                    // key and also gives an empty array.
                    if (cachedString.isNullOrEmpty()) arrayOf<StatusButtonJson>()
                    else {
                        SettingsStore.listStatusButtonAdapter.fromJson(
                            sharedPreferences.getString("cachedStatusButtons", "[]") as String
                        )
                            ?.toTypedArray()
                            ?: arrayOf()
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    sharedPreferences.edit().remove("cachedStatusButtons").apply()
                    arrayOf<StatusButtonJson>()
                }
            }
        statusButtonsState = MutableStateFlow(NovidResponse(initialStatusButtonsData, fromCache = true))
    }

    suspend fun updateStatusButtons() {
        val response = database.getStatusButtons(storage.userId, storage.password)
        // A response with null data leaves the saved JSON untouched, so the next construction
        // still starts from the last good list.
        if (response.data != null) {
            val statusButtonsJson =
                SettingsStore.listStatusButtonAdapter.toJson(response.data.toList())
            DeviceUtils.putStringPref(storage.prefs, "cachedStatusButtons", statusButtonsJson)
        }
        statusButtonsState.value = response
    }

    companion object {
        /**
         * Set either by getInstance or directly by StatusDatabaseRepository; both keep the first
         * instance created.
         */
        var INSTANCE: StatusButtonRepository? = null

        /**
         * The first caller's context builds the shared instance; later contexts are ignored.
         */
        fun getInstance(context: Context): StatusButtonRepository =
            INSTANCE ?: StatusButtonRepository(context.applicationContext).also { INSTANCE = it }
    }
}
