/*
 * Converts ChartFrameJson to and from JSON objects for Moshi, handing the time and data fields to
 * adapters obtained from the supplied Moshi instance. Reading matches field names against a fixed
 * option list, skips unknown fields, and fails if either field is null or absent.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime

class ChartFrameJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChartFrameJson>() {
    /**
     * selectName returns 0 for time and 1 for data, so this order must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "time", "data")
private val timeAdapter: JsonAdapter<OffsetDateTime> = moshi.adapter(OffsetDateTime::class.java,
        emptySet(), "time")
private val dataAdapter: JsonAdapter<List<List<Int>>> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType)), emptySet(),
        "data")
public override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChartFrameJson").append(')')
    }

    public override fun fromJson(reader: JsonReader): ChartFrameJson {
        var time: OffsetDateTime? = null
        var data: List<List<Int>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> time =
                        this.timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                        "time", reader)
                // An explicit JSON null throws here at once, while an absent key is only caught
                // after endObject.
                1 -> data =
                        this.dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                        "data", reader)
            }
        }
        reader.endObject()
        // Missing fields throw instead of defaulting, since both constructor parameters are
        // non-null.
        return ChartFrameJson(
                time = time ?: throw Util.missingProperty("time", "time", reader),
                data = data ?: throw Util.missingProperty("data_", "data", reader)
            )
    }

    public override fun toJson(writer: JsonWriter, value_: ChartFrameJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
       }
        writer.beginObject()
        writer.name("time")
        this.timeAdapter.toJson(writer, value_.time)
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
