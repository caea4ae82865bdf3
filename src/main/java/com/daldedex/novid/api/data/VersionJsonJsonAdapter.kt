/*
 * Reads and writes VersionJson as a JSON object with the keys android and ios. Both values go
 * through one String adapter. A key missing from the input leaves its field null, and any other
 * key is skipped along with its value. toJson always emits both keys in the same order, and a null
 * VersionJson passed to it is rejected.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * generated codes of VersionJson
 */
class VersionJsonJsonAdapter(moshi: Moshi): JsonAdapter<VersionJson>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "android",
        "ios"
    )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "android")

    override fun fromJson(reader: JsonReader): VersionJson? {
        var android: String? = null
        var ios: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the position of the matched name in options, so 0 is android and 1
            // is ios. Reordering options means these branches must move too.
            when (reader.selectName(options)) {
                0 -> {
                    android = stringAdapter.fromJson(reader)
                }
                1 -> {
                    ios = stringAdapter.fromJson(reader)
                }
                -1 -> {
                    // -1 marks an unknown name; both the name and its value must be consumed so
                    // the loop can reach endObject without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VersionJson(
            android = android,
            ios = ios
        )
    }

    override fun toJson(writer: JsonWriter, value_: VersionJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("android")
        stringAdapter.toJson(writer, value_.android)
        writer.name("ios")
        stringAdapter.toJson(writer, value_.ios)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(VersionJson)"
    }
}
