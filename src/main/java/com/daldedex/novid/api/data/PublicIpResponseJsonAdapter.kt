/*
 * Converts PublicIpResponse to and from a JSON object whose single required member is the string
 * "ip". fromJson walks the object's names, keeps the value for "ip", and skips every other name
 * together with its value. It then builds the response once the object closes. toJson writes the
 * one member back. Reading throws on a null or missing "ip", and writing throws on a null value.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PublicIpResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PublicIpResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ip")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ip")

    override fun fromJson(reader: JsonReader): PublicIpResponse {

        var ip: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here at once through unexpectedNull, instead of leaving ip
                // unset until the end.
                0 -> ip = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "ip",
                        "ip",
                        reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the name never appeared, ip is still null, so missingProperty is thrown after the
        // whole object has been consumed.
        return PublicIpResponse(
            ip = ip ?: throw Util.missingProperty("ip", "ip", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PublicIpResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ip")
        stringAdapter.toJson(writer, value.ip)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PublicIpResponse)"
}
