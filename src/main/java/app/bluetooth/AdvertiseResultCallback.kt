/*
 * Tracks the result of a BLE advertising start request and copies it onto the shared BleGattServer
 * flags. Success marks the server active, stamps lastEventTime and clears starting. A real failure
 * is logged locally and remotely, reported to Crashlytics as a typed exception, and clears both
 * serverActive and starting. An already-started result only clears starting.
 */
package app.bluetooth

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import app.debuglog.DebugLog
import com.daldedex.novid.bluetooth.Exceptions.AdvertiseFailedAlreadyStarted
import com.daldedex.novid.bluetooth.Exceptions.AdvertiseFailedDataTooLarge
import com.daldedex.novid.bluetooth.Exceptions.AdvertiseFailedFeatureUnsupported
import com.daldedex.novid.bluetooth.Exceptions.AdvertiseFailedInternalError
import com.daldedex.novid.bluetooth.Exceptions.AdvertiseFailedTooManyAdvertisers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.util.logging.Logger

class AdvertiseResultCallback(val gattServer: BleGattServer) : AdvertiseCallback() {
    override fun onStartFailure(errorCode: Int) {
        // An already running advertiser is not treated as a failure
        if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
            Logger.log("BLE", "BLE advertiser was already running", 2)

            // Only starting is cleared, so the start attempt is no longer pending while
            // serverActive keeps whatever value it already had.
            gattServer.starting = false
        } else {
            Logger.log("BLE", "BLE advertise failure: $errorCode", 1)

            // An unrecognised code gives an empty label, so the remote log line ends right after
            // the method name.
            DebugLog.logRemote(DebugLog.colorCoral, "AdvertiseCallback.onStartFailure(): " + when(errorCode) {
                ADVERTISE_SUCCESS -> "ADVERTISE_SUCCESS"
                ADVERTISE_FAILED_DATA_TOO_LARGE -> "ADVERTISE_FAILED_DATA_TOO_LARGE"
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "ADVERTISE_FAILED_TOO_MANY_ADVERTISERS"
                ADVERTISE_FAILED_ALREADY_STARTED -> "ADVERTISE_FAILED_ALREADY_STARTED"
                ADVERTISE_FAILED_INTERNAL_ERROR -> "ADVERTISE_FAILED_INTERNAL_ERROR"
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "ADVERTISE_FAILED_FEATURE_UNSUPPORTED"
                else -> ""
            })

            // Each known code maps to its own exception class, so the recorded reports can be told
            // apart by type. Any other code is recorded as a plain Exception.
            FirebaseCrashlytics.getInstance().recordException(
                when(errorCode) {
                    ADVERTISE_FAILED_DATA_TOO_LARGE -> AdvertiseFailedDataTooLarge()
                    ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> AdvertiseFailedTooManyAdvertisers()
                    ADVERTISE_FAILED_ALREADY_STARTED -> AdvertiseFailedAlreadyStarted()
                    ADVERTISE_FAILED_INTERNAL_ERROR -> AdvertiseFailedInternalError()
                    ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> AdvertiseFailedFeatureUnsupported()
                    else -> Exception()
                }
            )

            // Both flags are cleared, so the server counts as neither running nor in the middle of
            // starting.
            gattServer.serverActive = false
            gattServer.starting = false
        }
    }

    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
        Logger.log("BLE", "BLE advertise started", 2)

        DebugLog.logRemote(DebugLog.colorGreen, "STARTED Advertising")

        gattServer.serverActive = true
        // Wall-clock milliseconds of this successful start.
        gattServer.lastEventTime = System.currentTimeMillis()
        gattServer.starting = false
    }
}
