/*
 * Converts JSON objects to and from ChartLegendJson with Moshi. fromJson maps each key to an
 * options index, reads the value with a shared Int or String adapter, and requires all five
 * properties: an explicit null fails at once, and an absent key fails once the object closes.
 * Unknown keys are skipped, and toJson writes all five properties in the options order.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChartLegendJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChartLegendJson>() {
    /**
     * Each name's position is the index that selectName returns, so it must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dataIndex",
            "darkModeColor", "lightModeColor", "label", "tooltip")

    /**
     * Uses the primitive type for dataIndex, but fromJson still checks its result for null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "dataIndex")

    /**
     * Shared by all four String properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "darkModeColor")

    override fun fromJson(reader: JsonReader): ChartLegendJson {
        reader.beginObject()
        // Locals start null to mean "not seen". There are no defaults and no mask, so the
        // constructor is called directly.
        var dataIndex: Int? = null
        var darkModeColor: String? = null
        var lightModeColor: String? = null
        var label: String? = null
        var tooltip: String? = null
        // If a key repeats, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with unexpectedNull, before the remaining keys
                // are read.
                0 -> dataIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dataIndex",
            "dataIndex", reader)
                1 -> darkModeColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("darkModeColor",
            "darkModeColor", reader)
                2 -> lightModeColor = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lightModeColor",
            "lightModeColor", reader)
                3 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
            "label", reader)
                4 -> tooltip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tooltip",
            "tooltip", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value of the unknown key, including nested
                    // objects or arrays.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A property still null here was absent from the JSON, and missingProperty names it.
        return ChartLegendJson(
                dataIndex = dataIndex ?: throw Util.missingProperty("dataIndex", "dataIndex",
            reader),
                darkModeColor = darkModeColor ?: throw Util.missingProperty("darkModeColor",
            "darkModeColor", reader),
                lightModeColor = lightModeColor ?: throw Util.missingProperty("lightModeColor",
            "lightModeColor", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                tooltip = tooltip ?: throw Util.missingProperty("tooltip", "tooltip",
            reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ChartLegendJson?) {
        // A null value is rejected here, so callers use nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dataIndex")
        intAdapter.toJson(writer, value_.dataIndex)
        writer.name("darkModeColor")
        stringAdapter.toJson(writer, value_.darkModeColor)
        writer.name("lightModeColor")
        stringAdapter.toJson(writer, value_.lightModeColor)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("tooltip")
        stringAdapter.toJson(writer, value_.tooltip)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ChartLegendJson").append(')')
    }
}
