/*
 * Keeps exposure results and self-report flags in state flows, seeded at construction from shared
 * preferences so observers get a value before any network call. updateExposures fetches from the
 * API, saves any returned data as JSON under cachedExposures, and then publishes the response.
 * updateSelfReportInfo publishes the flags first and then writes them. The companion shares a
 * single instance, so every caller that goes through it sees the same flows.
 */
package app.status.cache

import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.audio.DeviceUtils
import app.prefs.SettingsStore
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.MutableStateFlow

class ExposuresRepository(context: Context) {
    private val database = NovidApi.instance
    private val storage = SettingsStore(context)

    val selfReportInfoState: MutableStateFlow<ExposureSelfReportInfo>
    val exposuresState: MutableStateFlow<NovidResponse<Array<Exposure>>>

    init {
        val sharedPreferences = storage.prefs
        // Both flags default to false when never stored, so a fresh install reads as not reported
        // and not verified.
        val initialSubmittedSelfReportUi = DeviceUtils.getBooleanPref(
            sharedPreferences, "submittedSelfReportUi", false
        )
        val initialSubmittedSelfReportIsVerified = DeviceUtils.getBooleanPref(
            sharedPreferences, "submittedSelfReportUiIsVerified", false
        )
        selfReportInfoState = MutableStateFlow(
            ExposureSelfReportInfo(initialSubmittedSelfReportUi, initialSubmittedSelfReportIsVerified)
        )

        // A missing or empty cache gives an empty array without parsing. Unparsable JSON is
        // logged, its key is removed so the failure does not repeat on the next launch, and an
        // empty array is used. The seeded response is marked fromCache = true.
        val initialExposuresData = sharedPreferences
            .getString("cachedExposures", "")
            .let { cachedString ->
                try {
                    if (cachedString.isNullOrEmpty()) arrayOf<Exposure>()
                    else {
                        SettingsStore.listExposureAdapter.fromJson(
                            sharedPreferences.getString("cachedExposures", "[]") as String
                        )
                            ?.toTypedArray()
                            ?: arrayOf()
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    sharedPreferences.edit().remove("cachedExposures").apply()
                    arrayOf<Exposure>()
                }
            }
        exposuresState = MutableStateFlow(NovidResponse(initialExposuresData, fromCache = true))
    }

    suspend fun updateExposures() {
        val response =
            database.getExposures(storage.userId, storage.password)
        // Only non-null data overwrites the saved cache, but the response is published either way.
        // A failed fetch therefore replaces the in-memory list while the stored one stays for the
        // next start.
        if (response.data != null) {
            val exposuresJson =
                SettingsStore.listExposureAdapter.toJson(response.data.toList())
            DeviceUtils.putStringPref(storage.prefs, "cachedExposures", exposuresJson)
        }
        exposuresState.value = response
    }

    fun updateSelfReportInfo(selfReported: Boolean, verified: Boolean) {
        selfReportInfoState.value = ExposureSelfReportInfo(selfReported, verified)
        DeviceUtils.putBooleanPref(
            storage.prefs, "submittedSelfReportUi", selfReported
        )
        DeviceUtils.putBooleanPref(
            storage.prefs, "submittedSelfReportUiIsVerified", verified
        )
        // Stored as the inverse of selfReported: updateSelfReportInfo(true, false) writes
        // submittedSelfRecoverUi = false.
        DeviceUtils.putBooleanPref(
            storage.prefs, "submittedSelfRecoverUi", !selfReported
        )
    }

    companion object {
        var INSTANCE: ExposuresRepository? = null

        /**
         * The first caller's context builds the shared instance; later contexts are ignored.
         */
        fun getInstance(context: Context): ExposuresRepository =
            INSTANCE ?: ExposuresRepository(context.applicationContext).also { INSTANCE = it }
    }
}
