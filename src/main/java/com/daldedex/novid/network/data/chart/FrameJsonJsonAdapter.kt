/*
 * Converts FrameJson to and from a JSON object with keys timeStamp and data. fromJson reads names
 * in any order, routing timeStamp to an OffsetDateTime adapter and data to a list-of-lists
 * adapter, skipping others, and requires both before building the frame; toJson writes them back
 * in that fixed order.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime

class FrameJsonJsonAdapter(moshi: Moshi) : JsonAdapter<FrameJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timeStamp", "data")

  /**
   * Taken from the Moshi instance, so timestamp text format depends on the adapters registered
   * there.
   */
  private val timeStampAdapter: JsonAdapter<OffsetDateTime> = moshi.adapter(OffsetDateTime::class.java,
      emptySet(), "timeStamp")

  /**
   * javaObjectType gives the boxed Integer element, so the adapter's type is List<List<Integer>>.
   */
  private val dataAdapter: JsonAdapter<List<List<Int>>> =
      moshi.adapter(newParameterizedType(List::class.java, newParameterizedType(List::class.java,
      Int::class.javaObjectType)), emptySet(), "data")

  override fun fromJson(reader: JsonReader): FrameJson {
    var timeStamp: OffsetDateTime? = null
    var data: List<List<Int>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timeStamp = timeStampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp",
            "timeStamp", reader)
        // Errors here report the property as data_ while naming the JSON key data.
        1 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FrameJson(
        timeStamp = timeStamp ?: throw Util.missingProperty("timeStamp", "timeStamp", reader),
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FrameJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timeStamp")
    timeStampAdapter.toJson(writer, value.timeStamp)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FrameJson)"
}
