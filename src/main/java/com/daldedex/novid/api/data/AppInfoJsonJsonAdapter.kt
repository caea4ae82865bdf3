/*
 * Reads and writes AppInfoJson as an object with the string keys "version" and "commit", using one
 * string adapter for both. A JSON null for either key throws, while a missing key lets the data
 * class default apply. fromJson records seen keys in a bit mask and, if any key is missing, builds
 * the object through the reflective default-argument constructor.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppInfoJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppInfoJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("version", "commit")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "version")

    @Volatile
    private var constructorRef: Constructor<AppInfoJson>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("AppInfoJson").append(')') }

    override fun fromJson(reader: JsonReader): AppInfoJson {
        var version: String? = null
        var commit: String? = null
        reader.beginObject()
        // All bits are set at the start; bit 0 is version and bit 1 is commit.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // When the value is JSON null, Util.unexpectedNull builds an exception that
                    // names the property and its JSON key.
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    commit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commit", "commit",
                        reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Each cleared bit marks a property read from the JSON; missing ones take the constructor defaults
        if (mask0 == 0xfffffffc.toInt()) {
            // These casts hold because both bits being cleared means both branches ran, and each
            // branch rejected null.
            return AppInfoJson(
                version = version as String,
                commit = commit as String
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?:
                    AppInfoJson::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
            // Example: if only "commit" arrived, the mask is 0xfffffffd. Bit 0 stays set, so
            // version takes its default and the null passed for it is ignored.
            return localConstructor.newInstance(
                version,
                commit,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, appInfoJson: AppInfoJson?) {
        // Null input is refused, so callers that need null output must wrap this adapter with
        // nullSafe().
        if (appInfoJson == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("version")
        stringAdapter.toJson(writer, appInfoJson.version)
        writer.name("commit")
        stringAdapter.toJson(writer, appInfoJson.commit)
        writer.endObject()
    }
}
