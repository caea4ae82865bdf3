/*
 * Collects settings operations behind SettingsRepository by handing them to shared singletons:
 * scan state goes to ScanController, daily stats and notification state to
 * InteractionsSharedRepository, community data to CommunitiesRepository, and stored values to
 * SettingsStore prefs. The ultrasound toggle is kept in a MutableStateFlow that is filled from
 * prefs at construction and written back on every change. Network calls to NovidApi run either in
 * a GlobalScope coroutine (agreement updates) or inside a polling flow on the IO dispatcher (user
 * count).
 */
package com.daldedex.novid.settings.data2

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.asLiveData
import app.audio.DeviceUtils
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.communities.AddCommunityRequest
import app.communities.CommunitiesRepository
import app.communities.model.CommunityInfo
import app.interactions.InteractionsSharedRepository
import app.interactions.model.DailyInteraction
import app.interactions.model.RecordingMode
import app.prefs.SettingsStore
import com.daldedex.novid.settings.data.TotalUserCountJson
import app.nearby.ScanController
import app.debuglog.DebugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.threeten.bp.OffsetDateTime

class SettingsSharedRepository(context: Context) :
    SettingsRepository {
    companion object {
        var instance: SettingsSharedRepository? = null
        /**
         * Builds the instance lazily on first call, so the context from that first caller is the
         * one every later caller shares.
         */
        fun getInstance(context: Context): SettingsSharedRepository {
            if (instance == null) {
                instance = SettingsSharedRepository(context)
            }
            return instance!!
        }

    }

    private val scanController = ScanController.getInstance(context)
    private val interactionsRepository = InteractionsSharedRepository.getInstance(context)
    val communitiesRepository = CommunitiesRepository.getInstance(context)
    private val settingsStore = SettingsStore(context)

    init {
        // Looked up but not used any further
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val packageName: String = context.packageName
    }

    private val api = NovidApi.instance

    /**
     * Starts as true until the init block below reads prefs. That init block must stay after this
     * field and after settingsStore, because Kotlin runs initializers in textual order.
     */
    private val ultrasoundFlow = MutableStateFlow(true)
    val ultrasoundLiveData = ultrasoundFlow.asLiveData()

    val prefsReady = settingsStore.killSwitchEnabled

    init {
        ultrasoundFlow.value = DeviceUtils.getBooleanPref(
            settingsStore.prefs,
            "com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND",
            true
        )
    }

    override fun getCommunityList(): List<DailyInteraction> {
        // Returns a copy of the current stats, or an empty list while the flow still holds null.
        return interactionsRepository.dailyStatsFlow.value?.toList() ?: emptyList()
    }

    override suspend fun saveCommunity(community: String) {
        // The trailing parentheses call the request object's invoke operator.
        AddCommunityRequest(communitiesRepository, community)()
    }

    override fun observeCommunities(): Flow<NovidResponse<CommunityInfo>> {
        return communitiesRepository.communities
    }

    override suspend fun loadCommunities() {
        communitiesRepository.updateCommunities()
    }

    override fun setCommunityNotify(agreementId: String, isNotifyEnabled: Boolean) {
        GlobalScope.launch {
            val response = api.updateUserAgreements(
                settingsStore.userId,
                settingsStore.password,
                agreementId,
                isNotifyEnabled
            )
            // The flag keyed by agreementId is written locally only after the server accepts the
            // change. On failure, nothing is stored and only a remote log entry records the error
            // code.
            if (response.isSuccess) {
                val preferences = settingsStore.prefs
                preferences.edit().putBoolean(agreementId, isNotifyEnabled).apply()
            } else {
                DebugLog.logRemote(
                    DebugLog.colorRed,
                    "Could not update user agreements, status: ${response.error?.code}"
                )
            }
        }
    }

    override fun isCommunityHidden(agreementId: String): Boolean {
        // Reads the same agreementId key that setCommunityNotify writes, so it returns false for
        // any agreement never set.
        return settingsStore.prefs.getBoolean(agreementId, false)
    }

    override fun observeMuteState() = scanController.scanningEnabled

    override fun observePushState() = ultrasoundFlow

    override fun isNotificationsAllowed() = false

    override fun setManaged(managed: Boolean) {
        // Sets the flow before persisting, so observers see the new value at once and the next
        // construction reads the same value from prefs.
        ultrasoundFlow.value = managed
        DeviceUtils.putBooleanPref(
            settingsStore.prefs,
            "com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND",
            managed
        )
    }

    override fun observeMuteInterval(): Flow<Int> {
        // The flow is cold, so each collector runs its own polling loop. It emits 0 first, then
        // the cached count if one exists, then a fresh count on each pass. The loop ends only when
        // the collector is cancelled during delay or a call.
        return flow {
            val lastThreeDaysCachedString = settingsStore.prefs.getString(
                "com.daldedex.novid.totalUserCountJson", null
            )
            val lastThreeDaysCached: TotalUserCountJson? = try {
                lastThreeDaysCachedString?.let {
                    SettingsStore.totalUserCountAdapter.fromJson(it)
                }
            } catch (e: Exception) {
                settingsStore.prefs.edit()
                    .remove("com.daldedex.novid.totalUserCountJson").apply()
                null
            }
            emit(0)
            lastThreeDaysCached?.let { emit(it.totalUsers) }
            while (true) {
                val response = api.getTotalUserCount()
                val result = response.data
                if (result != null) {
                    emit(result.totalUsers)
                    val resultString = SettingsStore.totalUserCountAdapter.toJson(result)
                    DeviceUtils.putStringPref(
                        settingsStore.prefs,
                        "com.daldedex.novid.totalUserCountJson",
                        resultString
                    )
                } else {
                    // The failure message is sent to the remote debug log
                    val failureMessage =
                        "Unable to get new total count: ${response.error?.message}: ${response.error?.code}"
                    DebugLog.logRemote(DebugLog.colorRed, failureMessage)
                }
                // Waits 60000 ms, one minute, between polls whether the fetch succeeded or failed.
                delay(60000L)
            }
        }.flowOn(Dispatchers.IO)
    }

    override fun setMuteUntil(time: OffsetDateTime?) {
        scanController.setScanningUntil(time)
    }

    override fun saveNotificationState(state: RecordingMode) {
        // The state is stored by its toString text and then pushed to the shared flow, so the
        // stored value and the observed value match.
        DeviceUtils.putStringPref(
            interactionsRepository.preferences.prefs,
            "notificationAlertState",
            state.toString()
        )
        interactionsRepository.notificationAlertStateFlow.value = state
    }

    override fun observeNotificationState(): Flow<RecordingMode> {
        return interactionsRepository.notificationAlertStateFlow
    }
}
