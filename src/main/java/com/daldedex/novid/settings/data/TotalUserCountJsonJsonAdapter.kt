/*
 * Reads and writes TotalUserCountJson as a JSON object with one field, totalUsers. The number
 * itself is handled by an Int adapter obtained from Moshi.
 */
package com.daldedex.novid.settings.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TotalUserCountJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TotalUserCountJson>() {

    /**
     * selectName returns 0 for totalUsers, the only name listed here, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("totalUsers")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "totalUsers")

    override fun fromJson(reader: JsonReader): TotalUserCountJson {
        // Stays null until the key is read, so a missing key can be told apart from a present one.
        // If the key repeats, the last value wins.
        var totalUsers: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for totalUsers fails here, at the point of reading.
                    totalUsers = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("totalUsers", "totalUsers", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without totalUsers, such as {}, throws here instead of producing a default
        // count.
        return TotalUserCountJson(
                totalUsers = totalUsers 
                        ?: throw Util.missingProperty("totalUsers", "totalUsers", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TotalUserCountJson?) {
        // Writing a null value is rejected; a nullable payload needs the nullSafe() wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("totalUsers")
        intAdapter.toJson(writer, value.totalUsers)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TotalUserCountJson)"
}
