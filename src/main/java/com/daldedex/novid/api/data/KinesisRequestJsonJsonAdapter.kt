/*
 * Reads and writes the generic KinesisRequestJson as a JSON object with the keys Records and
 * StreamName. Moshi passes the concrete type for T in types. The adapter uses it to build a
 * List<KinesisRecordDataJson<T>> adapter, so the record element type is fixed when the adapter is
 * constructed. Both keys are required, must not be null, and are written in that order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.util.Objects

class KinesisRequestJsonJsonAdapter<T : Any>(moshi: Moshi, types: Array<Type>) :
    JsonAdapter<KinesisRequestJson<T>>() {
    init {
        // Exactly one type argument is allowed, matching the single type variable T. Any other
        // count throws IllegalArgumentException, and because this block comes first, that happens
        // before any adapter is requested.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], " +
                    "but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("Records", "StreamName")

    /**
     * types[0] is the concrete T. For example, T = String requests an adapter for
     * List<KinesisRecordDataJson<String>>.
     */
    private val recordsAdapter: JsonAdapter<List<KinesisRecordDataJson<T>>> = moshi.adapter(
        Types.newParameterizedType(List::class.java,
            Types.newParameterizedType(KinesisRecordDataJson::class.java,
                types[0])),
        emptySet(),
        "Records")

    private val streamNameAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "StreamName")

    override fun fromJson(reader: JsonReader): KinesisRequestJson<T> {
        var Records: List<KinesisRecordDataJson<T>>? = null
        var StreamName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An empty Records list is accepted, and only a JSON null throws here.
                0 -> Records = recordsAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "Records",
                    "Records",
                    reader
                )
                1 -> StreamName = streamNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "StreamName",
                    "StreamName",
                    reader
                )
            }
        }
        reader.endObject()
        // An absent Records key is reported before an absent StreamName.
        return KinesisRequestJson(Records ?: throw Util.missingProperty(
            "Records",
            "Records",
            reader
        ), StreamName ?: throw Util.missingProperty("StreamName",
            "StreamName",
            reader))
    }

    override fun toJson(writer: JsonWriter, value: KinesisRequestJson<T>?) {
        // A null request throws NullPointerException with this message.
        Objects.requireNonNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("Records")
        recordsAdapter.toJson(writer, value!!.Records)
        writer.name("StreamName")
        streamNameAdapter.toJson(writer, value!!.StreamName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(KinesisRequestJson)"
    }
}
