/*
 * Holds the mutable state gathered for one scanned Bluetooth device: link handles, scan and
 * connection counters, RSSI and distance estimates, motion and sensor readings, and free-form
 * attributes. Identity rests on displayName(), which equals, hashCode and toString all use. Two
 * records whose addresses differ only in letter case therefore collapse into one entry in
 * hash-based sets and maps. toInteractionJson snapshots a subset of these fields, stamped with the
 * current time, into an InteractionJson record.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import com.daldedex.novid.local.interaction.InteractionJson
import com.polidea.rxandroidble2.RxBleDevice
import org.threeten.bp.OffsetDateTime
import java.util.UUID

// class containing all of the relevant info on a bluetooth device
class BluetoothDeviceInfo(
    var identifier              : RxBleDevice?      = null,
    var bluetoothDevice         : BluetoothDevice?  = null,
    var scanCount               : Int               = 0,
    @JvmField var errorCount    : Int               = 0,
    var timestampMillis         : Long              = 0L,
    var bCharacteristics        : List<UUID>        = emptyList(),
    var connected               : Boolean           = false,
    var attempts                : Int               = 0,
    var bonded                  : Boolean           = false,
    var deviceType              : DeviceType,
    var interactionType         : Int               = 0,
    var fallbackName            : String?           = null,
    @JvmField var readV2Audio   : Boolean           = false,

    // avg rssi
    var rssi                    : Double            = 30.0,

    var connectionState         : Int               = 0,
    var enabled                 : Boolean           = false,
    var minRssi                 : Int               = -127,
    var maxRssi                 : Int               = 127,
    var offset                  : Byte              = 0,

    var calibrationByte         : Byte              = 0x00,
    var distance                : Double            = 30.0,


    var accelX                  : Short             = 0x00,
    var accelY                  : Short             = 0x00,
    var accelZ                  : Short             = 0x00,

    var gyroX                   : Short             = 0x00,
    var gyroY                   : Short             = 0x00,


    var temperature             : Double            = 0.0,
    var humidity                : Double            = 0.0,


    var batteryLevel            : Int               = 0,
    var heartRate               : Int               = 0,
    var stepCount               : Int               = 0,
    var sleepMinutes            : Int               = 0,
    var calories                : Int               = 0,
    var activeMinutes           : Int               = 0,
    var averageSpeed            : Double            = 0.0,

    var active                  : Boolean           = false,

    var extraA                  : Int?              = null,
    var extraB                  : Int?              = null,
    var extraC                  : Int?              = null,
    var extraD                  : Int?              = null,

    /// additional metadata stored as a dictionary; it is also sent out
    /// with the interaction info of this device
    var attributes              : Map<String, Any>? = null,
    var history                 : List<Map<String, Any>>? = null
) {
    // get the display name for this device based on precedence
    fun displayName(): String {
        // The RxBleDevice MAC address wins, then the platform device's address, then fallbackName.
        // Records with none of the three all get the literal name "null", so they compare equal to
        // one another.
        return identifier?.macAddress ?: bluetoothDevice?.address ?: fallbackName ?: "null"
    }


    // build the interaction record; null when there is no fallback name
    // and the connection state isn't 7
    fun toInteractionJson(): InteractionJson? {

        // A record is built when fallbackName is set or connectionState is exactly 7. For example,
        // a null fallbackName with state 3 yields null, while the same record with state 7 yields
        // a record whose name is null.
        if (fallbackName == null && connectionState != 7
        ) { return null }

        // The timestamp is taken at call time rather than from timestampMillis. The Byte offset
        // and Short acceleration values are widened to Int. accelY, the gyro values and
        // calibrationByte are not part of the record.
        return InteractionJson(
            OffsetDateTime.now(),
            interactionType,
            fallbackName,
            rssi,
            InteractionJson.InteractionJsonInfo(
                connectionState,
                enabled,
                minRssi,
                maxRssi,
                offset.toInt(),
                distance,
                accelX.toInt(),
                accelZ.toInt(),

                temperature,
                humidity,

                batteryLevel,
                heartRate,
                stepCount,
                sleepMinutes,
                calories,
                activeMinutes,
                averageSpeed,

                extraA,
                extraB,
                extraC,
                extraD,

                active,

                attributes,
                history
            )
        )
    }

    // two bluetooth devices are considered the same if this function returns true
    override fun equals(other: Any?): Boolean {
        (other as? BluetoothDeviceInfo)?.let {
            // Compares names ignoring case, so "AA:BB:CC" equals "aa:bb:cc".
            return displayName().equals(it.displayName(), ignoreCase = true)
        }
        // Any object that is not a BluetoothDeviceInfo, including null, is never equal.
        return false
    }

    // bluetooth devices with the same displayName(), ignoring case, will have the same hash
    override fun hashCode(): Int {
        // Each character is folded through upper case and then lower case, matching the
        // per-character rule of ignoreCase. "AA:BB" and "aa:bb" both hash as "aa:bb", which keeps
        // hashCode consistent with equals.
        return displayName().map { Character.toLowerCase(Character.toUpperCase(it)) }.joinToString("").hashCode()
    }

    override fun toString(): String {
        // Logs and string templates show the same address or fallback name that identity uses.
        return displayName()
    }
}
