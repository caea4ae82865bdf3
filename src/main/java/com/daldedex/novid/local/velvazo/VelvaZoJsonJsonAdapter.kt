/*
 * Reads and writes VelvaZoJson as a JSON object with the string keys time and velvaZo. Reading
 * matches keys through options, parses both values with the one shared String adapter and drops
 * unknown keys.
 */
package com.daldedex.novid.local.velvazo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VelvaZoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<VelvaZoJson>() {

    @JvmField
    val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "time"
    )

    /**
     * Absent keys leave their field null and a repeated key keeps its last value, so
     * {"time":"a","x":1} gives time a and velvaZo null.
     */
    override fun fromJson(reader: JsonReader): VelvaZoJson {
        reader.beginObject()
        var time: String? = null
        var velvaZo: String? = null
        while (reader.hasNext()) {
            // selectName gives the index in options: 0 is time, 1 is velvaZo, -1 is any other
            // name.
            when (reader.selectName(options)) {
                0 -> time = stringAdapter.fromJson(reader)
                1 -> velvaZo = stringAdapter.fromJson(reader)
                -1 -> {
                    // Both the name and its value must be consumed so the loop moves on to the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VelvaZoJson(time, velvaZo)
    }

    override fun toJson(writer: JsonWriter, value_: VelvaZoJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("time")
        stringAdapter.toJson(writer, value_.time)
        writer.name("velvaZo")
        stringAdapter.toJson(writer, value_.velvaZo)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("VelvaZoJson").append(')')
    }

    /**
     * Its order fixes the indices matched in fromJson, so reordering it would swap the two fields.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("time", "velvaZo")
}
