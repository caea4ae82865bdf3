/*
 * Controls pausing and resuming of scanning and schedules the exact alarm that resumes it. The
 * pause is stored in the "scanningOn" preference as either "INDEFINITE" or an OffsetDateTime
 * string. The enabled state is written both to SettingsStore and to the scanningEnabled flow,
 * which is also exposed as LiveData. The init block replays the stored value at construction, but
 * only when all permissions are granted. getInstance keeps one shared controller.
 */
package app.nearby

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.audio.AppPermissions
import app.audio.DeviceUtils
import app.prefs.SettingsStore
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.bluetooth.BluetoothService
import kotlinx.coroutines.flow.MutableStateFlow
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime

class ScanController(context: Context) {
    private val preferences: SharedPreferences = (context.applicationContext as NovidApplication).encryptedPrefs
    private val scanner = SettingsStore(context)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val scanningEnabled: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val scanningEnabledData: LiveData<Boolean> = scanningEnabled.asLiveData()

    /**
     * Initial value, with no devices and MAX_VALUE distances, published until
     * updateNearbyDeviceInfo is called.
     */
    val nearbyDeviceInfo = NearbyDeviceInfo(0, 0, Double.MAX_VALUE, Double.MAX_VALUE, ScanState.IDLE, false)
    val nearbyDeviceInfoState : MutableStateFlow<NearbyDeviceInfo> = MutableStateFlow(nearbyDeviceInfo)
    val scanStateFlow : MutableStateFlow<ScanState> = MutableStateFlow(ScanState.IDLE)

    private val alarmIntent: PendingIntent = run {
        val intent = Intent(context, BluetoothService::class.java).apply {
            putExtra("RE_ENABLE", true)
        }

        // The request code and intent are the same on every construction, and FLAG_UPDATE_CURRENT
        // reuses the matching PendingIntent, so cancel targets the same alarm across instances.
        val pendingIntentRequest = 5431
        val pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, pendingIntentRequest, intent, pendingIntentFlag)
        } else {
            PendingIntent.getService(context, pendingIntentRequest, intent, pendingIntentFlag)
        }
    }

    init {
        // With no stored value the default is the current time, so a first launch falls into the
        // already-passed branch and enables scanning.
        val scanningOnOffsetDateTime: String? = preferences.getString("scanningOn", OffsetDateTime.now().toString())
        val scanningUntil =
            if (scanningOnOffsetDateTime == "INDEFINITE") null else OffsetDateTime.parse(scanningOnOffsetDateTime)
        // Without all permissions the stored state is not applied, and scanningEnabled stays true.
        if (AppPermissions(context).hasAllPermissions()) {
            setScanningUntil(scanningUntil)
        }
    }

    fun setScanningUntil(time: OffsetDateTime?) {
        // Disable the existing alarm, if any
        alarmManager.cancel(alarmIntent)

        // No alarm is set in this case, so scanning resumes only through another call to this
        // method.
        if (time == null) {
            // Stop scanning indefinitely
            DeviceUtils.putStringPref(preferences, "scanningOn", "INDEFINITE")
            scanner.setScanEnabled(false)
            scanningEnabled.value = false
        } else {
            val currentTime = OffsetDateTime.now()
            // For example, a time 30 minutes ahead gives 1,800,000 ms, which is above zero, so
            // scanning is paused and the alarm is set for that time; toEpochSecond drops any
            // fraction of a second.
            val duration = Duration.between(currentTime, time).toMillis()
            DeviceUtils.putStringPref(preferences, "scanningOn", time.toString())

            if (duration > 0) {
                // Stop scanning until the specified time
                scanningEnabled.value = false
                scanner.setScanEnabled(false)
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    time.toEpochSecond() * 1000,
                    alarmIntent
                )
                val message =
                    "Scanning is disabled until $time (epoch millis: ${time.toEpochSecond() * 1000})"
            } else {
                // The specified time has passed, so start scanning
                val message = "Scanning is enabled because $time is before current time."
                // A past or current time enables scanning right away, and an alarm at the current
                // time starts BluetoothService with RE_ENABLE.
                scanningEnabled.value = true
                scanner.setScanEnabled(true)

                // Fire the alarm at the current time
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    currentTime.toEpochSecond() * 1000,
                    alarmIntent
                )
            }
        }
    }

    fun updateNearbyDeviceInfo(nearbyDeviceInfo: NearbyDeviceInfo) {
        nearbyDeviceInfoState.value = nearbyDeviceInfo
    }

    companion object {
        var instance : ScanController? = null

        /**
         * Builds the controller with the application context on the first call and returns the
         * same object afterwards.
         */
        fun getInstance(context: Context): ScanController =
            instance ?: ScanController(context.applicationContext).also { instance = it }
    }
}
