package app.bluetooth

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.analytics.NovidApi
import app.audio.DeviceUtils
import app.audio.ScanConstants
import app.debuglog.DebugLog
import app.debuglog.DebugLog.colorAmber
import app.debuglog.DebugLog.colorCoral
import app.debuglog.DebugLog.colorGreen
import app.debuglog.DebugLog.colorPurple
import app.debuglog.DebugLog.colorRed
import app.debuglog.DebugLog.logRemote
import app.debuglog.TextCarryingRunnable
import app.sync.json.MoshiProvider
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.api.data.BssidRequestJson
import com.daldedex.novid.api.data.KinesisRecordDataJson
import com.daldedex.novid.api.data.KinesisRequestJson
import com.daldedex.novid.api.data.WifiBssidJson
import com.daldedex.novid.bluetooth.Exceptions.PublicIPCallFailedException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import java.util.Locale
import kotlin.math.abs

class WifiRepository(context: Context) {
    private var lastScanTimeMs: Long = 0
    val wifiManager: WifiManager
    /**
     * Must be assigned before any scan broadcast arrives; reading it earlier throws.
     */
    lateinit var serviceCallback: CalibrationSync
    private val scanMutex = Mutex()
    private val apiClient: NovidApi = NovidApi.instance
    private var scanIntervalSec = 0
    private val prefs: SharedPreferences
    private var lastScanStartedMs: Long

    companion object {
        private val wifiBssidJsonAdapter: JsonAdapter<WifiBssidJson> by lazy {
            MoshiProvider.moshi.adapter(WifiBssidJson::class.java)
        }

        lateinit var instance: WifiRepository

        // The context from the first call is kept. Contexts passed on later calls are ignored.
        fun getInstance(context: Context): WifiRepository {
            if (!::instance.isInitialized) {
                instance = WifiRepository(context)
            }
            return instance
        }
    }

    private class RssiComparator : Comparator<ScanResult> {
        /**
         * Descending by level, so the strongest, least negative RSSI comes first.
         */
        override fun compare(o1: ScanResult, o2: ScanResult) = o2.level.compareTo(o1.level)
    }

    val receiver = WifiBroadcastReceiver()

    fun getLastStrongestBssid(): WifiBssidJson? {
        val jsonStr = prefs.getString("com.daldedex.novid.bluetooth.lastStrongestBSSID", null)

        return jsonStr?.let {
            wifiBssidJsonAdapter.fromJson(jsonStr)
        }
    }

    init {
        val appContext = context.applicationContext
        wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        prefs = (appContext as NovidApplication).encryptedPrefs
        // Restored from prefs so the first interval after a process restart is still measured
        // against the last real scan.
        lastScanStartedMs = prefs.getLong("lastWifiScanStartedMs", 0L)
    }

    suspend fun getSortedScanResults(results: MutableList<ScanResult>, connectionInfo: WifiInfo?): Pair<BssidRequestJson, BssidRequestJson>? {
        val nowTimestamp = Instant.now()
        val scanPeriod = Duration.between(Instant.ofEpochMilli(lastScanTimeMs), nowTimestamp)
        val intervalMs = scanPeriod.toMillis()

        // lastScanTimeMs only moves when a send succeeds in logInteractions, so after a failed
        // send the next broadcast is processed at once.
        if (intervalMs > ScanConstants.SCAN_TIMEOUT_MS) {
            updateScanInterval()
            logRemote(colorPurple, "Wifi scan found ${results.size} results (scan interval $scanIntervalSec sec)")

            val localTime = DeviceUtils.nowIsoString()

            // The connected AP is pulled out of the nearby lists, but its frequency and channel
            // fields are still used to build connectedAP.
            val currentResult = results.firstOrNull { result ->
                result.BSSID?.lowercase(Locale.ENGLISH) == connectionInfo?.bssid?.lowercase(Locale.ENGLISH)
            }
            currentResult?.let {
                results.remove(it)
            }

            val orderedResults = results.sortedWith(RssiComparator())
            var sendNearby: Boolean

            val lastStrongestBssidResult = getLastStrongestBssid()
            if (lastStrongestBssidResult == null) {
                logRemote(colorPurple, "No previous nearby BSSID recorded; sending all nearby results to Kinesis!")
                sendNearby = true
            } else {
                val orderedResult = orderedResults.firstOrNull { result ->
                    result.BSSID?.lowercase(Locale.ENGLISH) == lastStrongestBssidResult.bssid?.lowercase(Locale.ENGLISH)
                }

                if (orderedResult != null) {
                    // Compares magnitudes, so old -60 and new -72 give a delta of 12 and trigger a
                    // nearby send, while -60 and -68 (delta 8) do not.
                    val oldRssi = abs(lastStrongestBssidResult.rssi)
                    val newRssi = abs(orderedResult.level)
                    val delta = abs(oldRssi - newRssi)

                    logRemote(colorPurple, "Nearby strongest AP: ${orderedResult.SSID} Old RSSI: ${lastStrongestBssidResult.rssi}, New RSSI: ${orderedResult.level} (delta $delta)")

                    if (delta < 10) {
                        logRemote(colorPurple, "No nearby BSSID or RSSI change detected; NOT sending nearby results!")
                        sendNearby = false
                    } else {
                        logRemote(colorPurple, "RSSI delta was $delta, sending all nearby results!")
                        sendNearby = true
                    }

                } else {
                    logRemote(colorPurple, "Could not find previous-strongest RSSI in new results!  Sending all APs to Kinesis")
                    sendNearby = true
                }
            }

            val strongestNearby: WifiBssidJson? = orderedResults.firstOrNull()?.toBssidJson()
            // Saved on every accepted scan whether or not anything is sent, so the next delta is
            // measured against this scan and not against the last one sent.
            prefs.edit { putString("com.daldedex.novid.bluetooth.lastStrongestBSSID", wifiBssidJsonAdapter.toJson(strongestNearby)) }

            val currentlyConnectedBssid = connectionInfo?.bssid?.lowercase(Locale.ENGLISH)
            prefs.edit { putString("com.daldedex.novid.bluetooth.lastConnectedBSSID", currentlyConnectedBssid) }

            // A connection only counts when its BSSID is none of the special reserved values
            val isConnected = connectionInfo?.bssid?.let { bssid ->
                try {
                    val bssidEnum = BssidKind.fromBssid(bssid)
                    bssidEnum != BssidKind.NONE && bssidEnum != BssidKind.SENTINEL && bssidEnum != BssidKind.ZERO
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } ?: false

            val connectedAP = if (isConnected) {
                var ssid = connectionInfo!!.ssid
                // WifiInfo reports UTF-8 SSIDs wrapped in double quotes, so "\"Home\"" becomes
                // "Home"; the length check stops a lone quote from counting as both ends.
                if (ssid.length > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(ssid.indexOf("\"") + 1, ssid.lastIndexOf("\""))
                }

                WifiBssidJson(
                    connectionInfo.bssid,
                    ssid,
                    connectionInfo.rssi,
                    null,
                    currentResult?.centerFreq0,
                    currentResult?.centerFreq1,
                    currentResult?.channelWidth,
                    currentResult?.frequency)
            } else {
                null
            }

            // After that removal, a scan that saw only the connected AP leaves both nearby lists
            // null.
            val nearbyApList = if (results.isNotEmpty()) {
                orderedResults
                    .take(50)
                    .toBssidList()
            } else {
                null
            }
            val connectedRequestJson = BssidRequestJson(localTime, false, connectedAP, nearbyApList)

            // The Kinesis copy takes up to 200 APs, but only when the strongest AP changed or its
            // RSSI moved by 10 or more; the API copy is capped at 50 and is always built.
            val kinesisNearby = if (results.isNotEmpty() && sendNearby) {
                orderedResults
                    .take(200)
                    .toBssidList()
            } else {
                null
            }
            val kinesisConnectedRequestJson = BssidRequestJson(localTime, false, connectedAP, kinesisNearby)

            connectedAP?.bssid?.let { apBssid ->
                if (BssidKind.fromBssid(apBssid).flags and BssidKind.FLAG_MASK != 0L) {
                    apiClient.getPublicIp()?.let { publicIp ->
                        val splitIp = publicIp.split(".")
                        val publicIpHalf = "${splitIp[0]}.${splitIp[1]}"

                        connectedRequestJson.primary?.publicIpHalf = publicIpHalf
                        kinesisConnectedRequestJson.primary?.publicIpHalf = publicIpHalf
                    } ?: run {
                        logRemote(colorRed, "Could not get public IP")
                        FirebaseCrashlytics.getInstance().recordException(PublicIPCallFailedException())
                    }
                }
            }

            val updatedBssid = "${connectedRequestJson.primary?.bssid} SSID: ${connectedRequestJson.primary?.ssid}"

            // No change is logged on the first scan after cachedText is empty.
            if (DebugLog.cachedText != null && DebugLog.cachedText != updatedBssid) {
                logRemote(DebugLog.colorPurple, "*** BSSID CHANGE DETECTED: $updatedBssid (Was ${DebugLog.cachedText})")
            }

            DebugLog.cachedText = updatedBssid

            DebugLog.appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", Context.MODE_PRIVATE)?.edit()
                ?.putString("LAST_CONNECTED_BSSID", updatedBssid)?.apply()

            DebugLog.mainHandler.post(TextCarryingRunnable(updatedBssid))

            return Pair(connectedRequestJson, kinesisConnectedRequestJson)
        }
        else {
            logRemote(colorAmber, "Got Wifi scan results, but ignoring because we scanned ${(System.currentTimeMillis() - lastScanTimeMs) / 1000} sec ago (will try again on next sweep)")
            // publishIfNeeded runs even when a scan is ignored, as it does on every exit path of
            // the receiver.
            serviceCallback.publishIfNeeded()
            return null
        }
    }

    suspend fun logInteractions(scanResults: Pair<BssidRequestJson, BssidRequestJson>): List<BluetoothDeviceInfo>? {
        val (connectedRequest, kinesisRequest) = scanResults
        var returnResults: List<BluetoothDeviceInfo>? = null

        connectedRequest.primary?.let {
            val response = apiClient.anonymizeWifiBssid(connectedRequest)

            if (response != null) {
                logRemote(colorGreen, "Sent ${connectedRequest.count()} WiFi APs to NOVID")
                // A success from either destination sets lastScanTimeMs and arms the throttle.
                lastScanTimeMs = System.currentTimeMillis()

                returnResults = listOf(
                    BluetoothDeviceInfo(
                        deviceType = DeviceType.WIFI,
                        interactionType = scanIntervalSec,
                        connectionState = 7,
                        attributes = response.primary as Map<String, Any>?,
                        history = response.nearby as List<Map<String, Any>>?
                    )
                )
            } else {
                logRemote(colorRed, "Warning: Could not successfully send WiFi interactions to API!  Did not record!")
            }
        } ?: logRemote(colorPurple, "Not currently-connected to WiFi, so not recording interactions!")

        // The Kinesis request is posted only when its count() is above one.
        if (kinesisRequest.count() > 1) {
            val kinesisData = KinesisRequestJson(
                listOf(KinesisRecordDataJson(kinesisRequest)),
                "novid-bssid-stream")

            val kinesisResult = apiClient.checkWifiBssidNearby(kinesisData)
            if (kinesisResult) {
                lastScanTimeMs = System.currentTimeMillis()
                val successText = "Sent ${kinesisRequest.count()} Wifi records to Kinesis!"

                logRemote(colorGreen, successText)
            } else {
                logRemote(colorRed, "Could not send nearby Wifi to Kinesis!")
            }
        } else {
            logRemote(colorPurple, "Nothing to send to Kinesis")
        }

        return returnResults
    }

    inner class WifiBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without the results-updated extra are ignored and do not touch the
            // interval.
            if (!intent.hasExtra(WifiManager.EXTRA_RESULTS_UPDATED)) {
                return
            }

            val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)

            if (success) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // Broadcasts run on separate coroutines, so the mutex keeps scans from
                        // interleaving their reads and writes of lastScanTimeMs, the interval and
                        // the saved BSSIDs.
                        scanMutex.withLock {
                            try {
                                val results = wifiManager.scanResults
                                    ?.distinctBy { result -> result.BSSID.lowercase(Locale.ENGLISH) }
                                    ?.toMutableList() ?: ArrayList()
                                val connectionInfo = wifiManager.connectionInfo
                                val scanResults = getSortedScanResults(results, connectionInfo)

                                scanResults?.let {
                                    serviceCallback.recordInteractionsBatch(logInteractions(it))
                                    serviceCallback.publishIfNeeded()
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                logRemote(DebugLog.colorCoral, "Wifi scan failed with Exception ${ex::class.java.simpleName}!")
                                FirebaseCrashlytics.getInstance().recordException(ex)
                                serviceCallback.publishIfNeeded()
                            }
                        }
                    }
                } else {
                    // Location permission denied
                    CoroutineScope(Dispatchers.IO).launch {
                        scanMutex.withLock { updateScanInterval() }
                    }
                    logRemote(colorCoral, "Wifi scan failed due to permissions!")
                    FirebaseCrashlytics.getInstance().recordException(Exception("Wifi Scan failed due to permissions"))
                }
            } else {
                // Scan failure handling
                CoroutineScope(Dispatchers.IO).launch {
                    scanMutex.withLock { updateScanInterval() }
                }
            }
        }
    }

    private fun updateScanInterval() {
        val now = System.currentTimeMillis()

        if (lastScanStartedMs > 0L) {
            // Truncates toward zero, so a scan started 90,500 ms after the previous one gives 90
            // seconds.
            scanIntervalSec = ((now - lastScanStartedMs) / 1000.0).toInt()
        }

        if (lastScanStartedMs == 0L || scanIntervalSec > Short.MAX_VALUE || scanIntervalSec <= 0) {
            // Falls back to half of SCAN_TIMEOUT_MS plus CONNECT_TIMEOUT_MS, in whole seconds, on
            // the first recorded scan, when the measured gap exceeds Short.MAX_VALUE seconds, or
            // when it is zero or negative because the clock moved back.
            scanIntervalSec = (ScanConstants.SCAN_TIMEOUT_MS + ScanConstants.CONNECT_TIMEOUT_MS).toInt() / 2 / 1000
        }

        lastScanStartedMs = now
        prefs.edit { putLong("lastWifiScanStartedMs", lastScanStartedMs) }
    }
}
