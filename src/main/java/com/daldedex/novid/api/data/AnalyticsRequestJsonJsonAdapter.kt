/*
 * Converts AnalyticsRequestJson to and from an object whose only known key is data, a JSON array
 * of AnalyticsJson objects. The list adapter is obtained from Moshi and hands each element to the
 * AnalyticsJson adapter it finds there. Unknown keys are skipped.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AnalyticsRequestJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AnalyticsRequestJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    /**
     * Built from the parameterized type List<AnalyticsJson>, so Moshi returns a collection adapter
     * rather than a raw one.
     */
    private val dataAdapter: JsonAdapter<List<AnalyticsJson>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AnalyticsJson::class.java),
                    emptySet(), "data")

    override fun fromJson(reader: JsonReader): AnalyticsRequestJson {
        var data_: List<AnalyticsJson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for data throws at once; if the key appears twice, the last value
                // wins.
                0 -> data_ = dataAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object that lacks data, such as {}, throws here after the whole object has been
        // consumed.
        return AnalyticsRequestJson(
                data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AnalyticsRequestJson?) {
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AnalyticsRequestJson").append(')')
    }
}
