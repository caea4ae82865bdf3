/*
 * Fetches per-device RSSI calibration pairs from the server and merges them into the shared
 * CalibrationCache map. It then persists the fetch time, the server's updatedEpoch and the JSON
 * form of the response in the service's prefs. The function is suspend, so it must run in a
 * coroutine. A response without data does nothing. An updatedEpoch equal to the stored one, which
 * defaults to 0, skips all writes.
 */
package app.bluetooth

import app.analytics.NovidApi
import app.debuglog.DebugLog
import com.daldedex.novid.api.data.BluetoothCalibrationDataJson
import com.daldedex.novid.bluetooth.BluetoothService
import com.daldedex.novid.bluetooth.Exceptions
import com.google.firebase.crashlytics.FirebaseCrashlytics

suspend fun BluetoothService.fetchCalibrationData() {

    val resp = NovidApi.instance.getCalibrationData()

    // check if we got calibration data
    if (resp.data != null) {

        // check if data has been updated
        if (resp.data!!.updatedEpoch != prefs.getLong("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_UPDATED_EPOCH", 0)) {

            try {

                // build the dictionary of calibration data
                for ((key, value) in resp.data!!.data) {
                    // The first two list elements are cast to Number and narrowed to Byte through
                    // Int, so 200 becomes -56. A non-numeric element or a list shorter than two
                    // throws into the catch below. Entries merged before the failure stay in the
                    // cache, but the epoch is not saved, so a later call retries.
                    val newCorrTxPwr = RssiCorrTxPwr((value[0] as Number).toInt().toByte(), (value[1] as Number).toInt().toByte())
                    // Existing keys are overwritten. Keys missing from this response keep their
                    // earlier values.
                    CalibrationCache.calibrationByDevice[key] = newCorrTxPwr
                }

                // update the last modified timestamp for calibration data
                prefs.edit().putLong("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_LAST", System.currentTimeMillis()).apply()

                // update calibration data last modified timestamp
                prefs.edit().putLong("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_UPDATED_EPOCH", resp.data!!.updatedEpoch).apply()

                // update the calibration data cache
                prefs.edit().putString("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_JSON_CACHE", resp.data!!.toJson()).apply()

                DebugLog.logRemote(DebugLog.colorGreen, "Got new calibration data!")


            } catch (e: Exception) {
                DebugLog.logRemote(DebugLog.colorRed, "Error parsing BT Calibration Constants from server!")
                e.printStackTrace()
                // Crashlytics gets a fixed exception type, not the caught exception.
                FirebaseCrashlytics.getInstance().recordException(Exceptions.ErrorParsingBTCalibrationConstants())
            }


            return
        }
        else {
            // The epoch is unchanged, so the cache and prefs are left as they are.
            DebugLog.logInfo("Got constants, but they had not changed. (last modified: ${resp.data!!.updatedEpoch})")
            return
        }
    }
}
