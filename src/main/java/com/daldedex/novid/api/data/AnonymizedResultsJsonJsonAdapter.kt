/*
 * Reads and writes AnonymizedResultsJson as a JSON object with "primary" (a string-keyed map) and
 * "nearby" (a list of such maps), passing each value to a Moshi adapter built in the constructor.
 * fromJson records which keys appeared in a bit mask. If either key is absent, it calls the
 * class's default-argument constructor through reflection so that Kotlin defaults fill the gaps.
 * toJson always writes both keys, in a fixed order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Constructor

class AnonymizedResultsJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AnonymizedResultsJson>() {
    /**
     * Index order here matches the when branches in fromJson: 0 is "primary" and 1 is "nearby".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("primary", "nearby")

    private val primaryAdapter: JsonAdapter<Map<String, Any?>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
        String::class.java, Any::class.java), emptySet(), "primary")

    private val nearbyAdapter: JsonAdapter<List<Map<String, Any?>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(), "nearby")

    @Volatile
    private var constructorRef: Constructor<AnonymizedResultsJson>? = null

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("AnonymizedResultsJson").append(')') }

    override fun fromJson(reader: JsonReader): AnonymizedResultsJson {
        var primary: Map<String, Any?>? = null
        var nearby: List<Map<String, Any?>>? = null
        reader.beginObject()
        // The mask starts with every bit set; bit 0 stands for primary and bit 1 for nearby.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its value, so the reader stays
                    // aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is accepted here and still clears the bit, so an explicit null
                    // replaces any default.
                    primary = primaryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    nearby = nearbyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Each cleared bit marks a property read from the JSON; missing ones take the constructor defaults
        if (mask0 == 0xfffffffc.toInt()) {
            // With both keys seen, -1 and 0xfffffffe and 0xfffffffd gives 0xfffffffc, so the plain
            // constructor is enough.
            return AnonymizedResultsJson(primary, nearby)
        } else {
            val localConstructor = this.constructorRef ?:
                    AnonymizedResultsJson::class.java.getDeclaredConstructor(Map::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Example: if only "primary" is present, the mask stays 0xfffffffe, and the set bit 1
            // tells the constructor to use the default for nearby. The trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(
                primary,
                nearby,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AnonymizedResultsJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("primary")
        primaryAdapter.toJson(writer, value_.primary)
        writer.name("nearby")
        nearbyAdapter.toJson(writer, value_.nearby)
        writer.endObject()
    }
}
