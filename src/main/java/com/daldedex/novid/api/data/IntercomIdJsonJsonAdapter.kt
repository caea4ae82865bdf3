/*
 * Maps IntercomIdJson to and from a JSON object with one required, non-null string key,
 * intercomId, through a String adapter from Moshi.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class IntercomIdJsonJsonAdapter(moshi: Moshi) : JsonAdapter<IntercomIdJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("intercomId")

    private val intercomIdAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "intercomId")

    override fun fromJson(reader: JsonReader): IntercomIdJson {
        var intercomId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Other keys are skipped, so an object that also holds them still parses. If
            // intercomId appears twice, the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for intercomId throws at once instead of being treated as missing.
                0 -> intercomId = intercomIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "intercomId",
                    "intercomId",
                    reader
                )
            }
        }
        reader.endObject()
        // An empty object, or one with only unknown keys, reaches this point with intercomId still
        // null and throws missingProperty.
        return IntercomIdJson(intercomId ?: throw Util.missingProperty(
            "intercomId",
            "intercomId",
            reader
        ))
    }

    override fun toJson(writer: JsonWriter, value: IntercomIdJson?) {
        // Passing null throws NullPointerException with this message.
        Objects.requireNonNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("intercomId")
        intercomIdAdapter.toJson(writer, value!!.intercomId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(IntercomIdJson)"
    }
}
