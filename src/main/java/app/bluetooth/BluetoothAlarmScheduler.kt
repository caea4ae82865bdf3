/*
 * Schedules and cancels an exact wakeup alarm that starts BluetoothService with the FORCE_REFRESH
 * extra, and exposes the BLE scan filters and a manufacturer-data pattern with its mask.
 * scheduleAlarm picks a random delay between two ScanConstants timeouts, builds a PendingIntent
 * under request code 5432 and replaces any earlier alarm with it. cancelAlarm rebuilds that same
 * PendingIntent so AlarmManager can match it and drop it. The two methods share no state except
 * that PendingIntent identity, so the target class, the request code and the API-level branch must
 * stay identical in both.
 */
package app.bluetooth

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import app.audio.ScanConstants
import app.debuglog.DebugLog
import com.daldedex.novid.bluetooth.BluetoothService
import com.google.android.gms.common.util.Hex
import com.polidea.rxandroidble2.scan.ScanFilter
import java.util.Random

/**
 * As a Kotlin object there is one instance per process, and every property below is initialized
 * the first time any member is accessed, even when only scheduleAlarm is called.
 */
internal object BluetoothAlarmScheduler {

    fun scheduleAlarm(context: Context) {
        // toInt truncates the Long constants. nextInt's bound is exclusive, hence the +1 below:
        // with bounds 10,000 and 20,000 it draws 0..10,000, and the trigger lands 10 to 20 seconds
        // from now.
        val minDelay = ScanConstants.SCAN_TIMEOUT_MS.toInt()
        val maxDelay = ScanConstants.CONNECT_TIMEOUT_MS.toInt()
        // Random delay in [minDelay, maxDelay], or minDelay when the bounds are inverted
        val triggerMillis = System.currentTimeMillis() +
            if (minDelay > maxDelay) minDelay else Random().nextInt(maxDelay - minDelay + 1) + minDelay

        // PendingIntent matching ignores extras, so FORCE_REFRESH reaches the service but plays no
        // part in identifying the alarm; only the target class and request code do.
        val intent = Intent(context, BluetoothService::class.java)
            .apply { putExtra("FORCE_REFRESH", true) }

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with this
        // intent's.
        var pendingIntent = PendingIntent.getService(
            context,
            5432,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // From API 26 a service started while the app is in the background has to be a foreground
        // service, so the alarm uses getForegroundService, and the service must call
        // startForeground soon after it starts. Below 26 the plain getService intent stays in use.
        if (Build.VERSION.SDK_INT >= 26) {
            pendingIntent = PendingIntent.getForegroundService(context, 5432, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Clears any alarm still pending for this PendingIntent first, so repeated calls leave a
        // single wakeup, the latest one.
        alarmManager.cancel(pendingIntent)
        // RTC_WAKEUP counts against wall-clock time and wakes the device. The AllowWhileIdle
        // variant also fires during Doze, where the system may throttle how often such alarms run.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)

        // The delay is measured again after scheduling and integer-divided, so it rounds down: a
        // trigger 15,999 ms ahead is logged as 15 sec.
        DebugLog.logRemote(Color.DKGRAY,
            "New alarm manager wakeup set for ${(triggerMillis - System.currentTimeMillis()) / 1000} sec from now")
    }

    /**
     * Rebuilds the PendingIntent exactly as scheduleAlarm does, with the same target class,
     * request code 5432 and API branch. If either side changes, cancel no longer matches and the
     * scheduled alarm keeps firing. Cancelling when nothing is scheduled has no effect.
     */
    fun cancelAlarm(context: Context) {
        val intent = Intent(context, BluetoothService::class.java)
            .apply { putExtra("FORCE_REFRESH", true) }

        var pendingIntent = PendingIntent.getService(
                context,
                5432,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Must mirror the branch in scheduleAlarm, because a foreground-service PendingIntent and
        // a plain service PendingIntent do not match each other.
        if (Build.VERSION.SDK_INT >= 26) {
            pendingIntent = PendingIntent.getForegroundService(context, 5432, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        manager.cancel(pendingIntent)
    }

    /**
     * Matches advertisements that list the service UUID from ScanConstants, whatever manufacturer
     * data they carry.
     */
    val serviceUuidFilter: ScanFilter =
        ScanFilter.Builder().setServiceUuid(ScanConstants.SERVICE_PARCEL_UUID).build()

    // Manufacturer data filters for company ID 0x4C (76), data and mask given as hex
    val scanFilter1 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0100000000000000000000000010000000"),
            Hex.stringToBytes("0100000000000000000000000001000000")).build()
    /**
     * scanFilter2 to scanFilter37 are built like scanFilter1, each from a data array and a mask
     * array of equal length. The builder rejects a mask whose length differs from its data, so
     * editing one string of a pair requires the same change to the other. Only bits set to 1 in
     * the mask are compared, and the remaining advertised bits may hold anything.
     */
    val scanFilter2 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000100000000000000000000000010000000"),
            Hex.stringToBytes("000100000000000000000000000001000000")).build()
    val scanFilter3 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000100000000000000000000000010000000"),
            Hex.stringToBytes("00000100000000000000000000000001000000")).build()
    val scanFilter4 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000100000000000000000000000001000000")).build()
    val scanFilter5 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000100000000000000000000000001000000")).build()
    val scanFilter6 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000100000000000000000000000001000000")).build()
    val scanFilter7 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000100000000000000000000000001000000")).build()
    val scanFilter8 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000100000000000000000000000001000000")).build()
    val scanFilter9 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000100000000000000000000000001000000")).build()
    val scanFilter10 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000100000000000000000000000001000000")).build()
    val scanFilter11 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter12 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter13 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter14 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter15 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter16 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter17 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter18 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter19 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter20 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter21 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter22 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter23 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter24 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter25 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter26 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter27 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter28 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter29 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter30 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter31 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter32 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter33 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter34 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter35 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    val scanFilter36 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("00000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()
    /**
     * Each of these is a separate ScanFilter. A scanner given several filters reports a result as
     * soon as any one of them matches.
     */
    val scanFilter37 = ScanFilter.Builder().setManufacturerData(0x4c,
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000010000000"),
            Hex.stringToBytes("0000000000000000000000000000000000000000000000000000000000000000000000000100000000000000000000000001000000")).build()

    /**
     * The manufacturer data pattern of a backgrounded iOS device, the same bytes scanFilter1 looks
     * for; BluetoothService aligns it to the end of the data and compares the bytes whose mask
     * entry is 1.
     */
    val BACKGROUND_IOS_MFGR_DATA: ByteArray = Hex.stringToBytes("0100000000000000000000000010000000")
    /**
     * Holds the same bytes as scanFilter1's mask and has the same length as
     * BACKGROUND_IOS_MFGR_DATA, so every pattern byte has a matching mask byte.
     */
    val BACKGROUND_IOS_MFGR_DATA_MASK: ByteArray = Hex.stringToBytes("0100000000000000000000000001000000")
}
