package app.bluetooth

import android.net.wifi.ScanResult
import com.daldedex.novid.api.data.WifiBssidJson

/**
 * The access point as sent to the backend; the public IP half is filled in later where needed.
 */
fun ScanResult.toBssidJson(): WifiBssidJson =
    WifiBssidJson(BSSID, SSID, level, null, centerFreq0, centerFreq1, channelWidth, frequency)

fun List<ScanResult>.toBssidList(): List<WifiBssidJson> = map { it.toBssidJson() }
