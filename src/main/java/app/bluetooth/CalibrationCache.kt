/*
 * Fills a process-wide map from device key to RssiCorrTxPwr, first with built-in defaults and then
 * with entries from a JSON string cached in SharedPreferences and parsed with Moshi. Because the
 * map lives in the companion, every instance writes into the same map, and cached entries override
 * defaults that share their key. A cached string that fails to parse is removed.
 */
package app.bluetooth

import android.content.SharedPreferences
import com.daldedex.novid.api.data.BluetoothCalibrationDataJson
import app.sync.json.MoshiProvider
import java.util.concurrent.ConcurrentHashMap

class CalibrationCache(sharedPrefs: SharedPreferences) {

    companion object {
        /**
         * Shared by all instances and all threads. Keys are either "avg:" entries or
         * comma-separated triples.
         */
        var calibrationByDevice = ConcurrentHashMap<String, RssiCorrTxPwr>()

    }

    /**
     * Each construction rewrites these five defaults before the cached JSON is applied. A JSON
     * entry with the same key therefore still wins.
     */
    init {
        calibrationByDevice["avg:android"] = RssiCorrTxPwr(2, -77)
        calibrationByDevice["avg:ios"] = RssiCorrTxPwr(0, -52)
        calibrationByDevice["samsung,zerolte,SM-G925F"] = RssiCorrTxPwr(8, -75)
        calibrationByDevice["samsung,dreamqlteue,SM-G950U1"] = RssiCorrTxPwr(8, -75)
        calibrationByDevice["google,redfin,Pixel 5"] = RssiCorrTxPwr(5, -76)

        sharedPrefs.getString("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_JSON_CACHE", "")!!.also {
            if (it.isNotEmpty()) {
                try {
                    // Index 0 of each value list becomes the first field and index 1 the second.
                    // toByte keeps only the low 8 bits, so an Int of 300 becomes 44. A list
                    // shorter than two elements throws, which also drops the cache, but entries
                    // already put stay in the map. A null result or null data adds nothing and
                    // keeps the cache.
                    MoshiProvider.moshi.adapter(BluetoothCalibrationDataJson::class.java)
                        .fromJson(it)?.data?.also { data ->
                            data.entries.forEach { entry ->
                                calibrationByDevice[entry.key] =
                                    RssiCorrTxPwr(entry.value[0].toByte(), entry.value[1].toByte())
                            }
                        }
                } catch (e: Exception) {
                    // Drop a cached calibration that cannot be parsed
                    sharedPrefs.edit().remove("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_JSON_CACHE").apply()
                }
            }
        }
    }
}
