/*
 * Converts WifiBssidJson to and from a JSON object whose keys match the property names. fromJson
 * starts each local at the same value the constructor defaults to and overwrites it whenever a
 * known key is matched by its index in options. It skips unknown keys and builds the object once
 * the closing brace is read. toJson writes all eight keys in one fixed order. Three delegate
 * adapters, created once in init, divide the work between strings, the non-null rssi, and the
 * nullable Int fields.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 *  generated codes of GeneratedJsonAdapter(WifiBssidJson)
 */
class WifiBssidJsonJsonAdapter(moshi: Moshi): JsonAdapter<WifiBssidJson>() {
    //<editor-fold defaultstate="collapsed" desc="Moshi Adapters">
    private val options: JsonReader.Options = JsonReader.Options.of(
        "bssid",
        "ssid",
        "rssi",
        "publicIpHalf",
        "wifiCenterFreq0",
        "wifiCenterFreq1",
        "wifiChannelWidth",
        "wifiFrequency",
    )
    private val stringAdapter: JsonAdapter<String>
    private val intAdapter: JsonAdapter<Int>
    private val nullableIntAdapter: JsonAdapter<Int?>

    init {
        val emptySet = emptySet<Annotation>()

        stringAdapter = moshi.adapter(String::class.java, emptySet, "bssid")
        // javaPrimitiveType requests the int adapter for rssi, while javaObjectType requests the
        // boxed Integer adapter used for the four nullable Int fields.
        intAdapter = moshi.adapter(Int::class.javaPrimitiveType, emptySet, "rssi")
        nullableIntAdapter = moshi.adapter(Int::class.javaObjectType, emptySet, "wifiCenterFreq0")
    }
    //</editor-fold>

    /**
     * Convert JSON to data class
     */
    override fun fromJson(reader: JsonReader): WifiBssidJson? {
        var bssid: String? = null
        var ssid: String? = null
        // Same defaults as the data class constructor for absent fields
        var rssi = -127
        var publicIpHalf: String? = null
        var wifiCenterFreq0: Int? = null
        var wifiCenterFreq1: Int? = null
        var wifiChannelWidth: Int? = null
        var wifiFrequency: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The branch numbers are positions in options, so adding or reordering a key there
            // means renumbering the branches here.
            when (reader.selectName(options)) {
                0 -> bssid = stringAdapter.fromJson(reader)
                1 -> ssid = stringAdapter.fromJson(reader)
                // An explicit JSON null for rssi throws a JsonDataException naming the field and
                // its path, while a missing rssi simply keeps -127.
                2 -> rssi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rssi", "rssi", reader)
                3 -> publicIpHalf = stringAdapter.fromJson(reader)
                // For the nullable Int fields, a JSON null and an absent key give the same result:
                // the field stays null.
                4 -> wifiCenterFreq0 = nullableIntAdapter.fromJson(reader)
                5 -> wifiCenterFreq1 = nullableIntAdapter.fromJson(reader)
                6 -> wifiChannelWidth = nullableIntAdapter.fromJson(reader)
                7 -> wifiFrequency = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key that was never read keeps its starting value. For example, {"bssid":"x"} yields
        // ssid null, rssi -127, and all four Int fields null.
        return WifiBssidJson(
            bssid = bssid,
            ssid = ssid,
            rssi = rssi,
            publicIpHalf = publicIpHalf,
            wifiCenterFreq0 = wifiCenterFreq0,
            wifiCenterFreq1 = wifiCenterFreq1,
            wifiChannelWidth = wifiChannelWidth,
            wifiFrequency = wifiFrequency,
        )
    }

    /**
     * Convert data class to JSON
     */
    override fun toJson(writer: JsonWriter, value_: WifiBssidJson?) {
        // This adapter has no way to write a null object itself, so it throws instead of emitting
        // anything.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("bssid")
        stringAdapter.toJson(writer, value_.bssid)
        writer.name("ssid")
        stringAdapter.toJson(writer, value_.ssid)
        writer.name("rssi")
        // rssi is a non-null Int on the object, so it is always written as a number.
        intAdapter.toJson(writer, value_.rssi)
        writer.name("publicIpHalf")
        stringAdapter.toJson(writer, value_.publicIpHalf)
        writer.name("wifiCenterFreq0")
        nullableIntAdapter.toJson(writer, value_.wifiCenterFreq0)
        writer.name("wifiCenterFreq1")
        nullableIntAdapter.toJson(writer, value_.wifiCenterFreq1)
        writer.name("wifiChannelWidth")
        nullableIntAdapter.toJson(writer, value_.wifiChannelWidth)
        writer.name("wifiFrequency")
        nullableIntAdapter.toJson(writer, value_.wifiFrequency)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WifiBssidJson)"
    }

}
