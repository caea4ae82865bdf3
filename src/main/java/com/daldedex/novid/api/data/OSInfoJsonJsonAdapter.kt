/*
 * Moshi adapter that reads and writes OSInfoJson as a JSON object with string keys "os" and
 * "version". fromJson reads the object once, clears a bit in a mask for each key it sees, then
 * uses either the plain constructor or a reflective constructor that fills defaults. That
 * reflective constructor is looked up once and cached. toJson always writes both keys and rejects
 * a null value.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OSInfoJsonJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OSInfoJson>() {
    /**
     * Volatile so that a constructor cached by one thread is seen by others; two threads racing
     * just look up the same constructor twice.
     */
    @Volatile
    private var constructorRef: Constructor<OSInfoJson>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("os", "version")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "os")

    override fun fromJson(reader: JsonReader): OSInfoJson {
        reader.beginObject()

        // A bit still set in mask0 means that parameter takes its default value.
        var mask0 = -1
        var os: String? = null
        var version: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null is rejected rather than treated as absent, so it never
                    // falls back to the default.
                    os = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    version = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Starting from -1 (all bits set), clearing bit 0 gives -2 and then clearing bit 1 gives
        // -4, so -4 means both keys were read.
        if (mask0 == -4) {
            return OSInfoJson(
                os = os as String,
                version = version as String,
            )
        } else {
            // For example, a payload with only os leaves mask0 at -2, and the synthetic
            // constructor then takes version from its default.
            val localConstructor: Constructor<OSInfoJson> =
                this.constructorRef ?: OSInfoJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(os, version, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: OSInfoJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("os")
        this.stringAdapter.toJson(writer, value.os)

        writer.name("version")
        this.stringAdapter.toJson(writer, value.version)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OSInfoJson)"
}
