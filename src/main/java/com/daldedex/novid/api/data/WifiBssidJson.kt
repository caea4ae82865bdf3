/*
 * Describes one Wi-Fi access point reading, and every property is mutable. Only rssi is non-null,
 * and it defaults to -127 when not given. toString lists each field by name instead of producing
 * JSON.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WifiBssidJson(
    var bssid: String?,
    var ssid: String?,
    var rssi: Int = -127,
    var publicIpHalf: String? = null,
    var wifiCenterFreq0: Int? = null,
    var wifiCenterFreq1: Int? = null,
    var wifiChannelWidth: Int? = null,
    var wifiFrequency: Int? = null,
) {

    override fun toString(): String {
        return "WifiBssidJson(" +
            "bssid=$bssid, " +
            "ssid=$ssid, " +
            "rssi=$rssi, " +
            "publicIpHalf=$publicIpHalf, " +
            "wifiCenterFreq0=$wifiCenterFreq0, " +
            "wifiCenterFreq1=$wifiCenterFreq1, " +
            "wifiChannelWidth=$wifiChannelWidth, " +
            "wifiFrequency=$wifiFrequency" +
        ")"
    }

}
