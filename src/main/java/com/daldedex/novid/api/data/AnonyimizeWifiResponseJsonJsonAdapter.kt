/*
 * Converts AnonyimizeWifiResponseJson to and from an object with a single key, anonym. fromJson
 * skips unknown keys. It rejects a JSON null at once and rejects a missing key once the object has
 * ended. toJson writes only anonym, and it rejects a null value object instead of writing JSON
 * null.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnonyimizeWifiResponseJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AnonyimizeWifiResponseJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("anonym")

    private val anonymAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "anonym")

    override fun fromJson(reader: JsonReader): AnonyimizeWifiResponseJson {
        var anonym: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 for anonym and -1 for any other key, so
                // {"anonym":"x","extra":1} yields anonym "x".
                0 -> anonym = anonymAdapter.fromJson(reader) ?: throw Util.unexpectedNull("anonym",
                        "anonym", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AnonyimizeWifiResponseJson(
                anonym = anonym ?: throw Util.missingProperty("anonym", "anonym", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AnonyimizeWifiResponseJson?) {
        // To write a nullable response, the caller must wrap this adapter with nullSafe.
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("anonym")
        anonymAdapter.toJson(writer, value.anonym)
        writer.endObject()
    }

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("AnonyimizeWifiResponseJson").append(')')
    }
}
