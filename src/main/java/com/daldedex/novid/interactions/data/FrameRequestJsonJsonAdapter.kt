/*
 * Converts FrameRequestJson to and from a JSON object with "start" and "end" keys. Reading matches
 * each key against a prebuilt options table and decodes both values through one OffsetDateTime
 * adapter taken from the Moshi instance. The object is built only once both times are present.
 * Writing emits the two keys in a fixed order through the same adapter.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

import org.threeten.bp.OffsetDateTime

public class FrameRequestJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FrameRequestJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("start", "end")

  private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "start")

  public override fun toString(): String = "GeneratedJsonAdapter(FrameRequestJson)"

  public override fun fromJson(reader: JsonReader): FrameRequestJson {
    var start: OffsetDateTime? = null
    var end: OffsetDateTime? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options (0 for "start", 1 for "end"), or -1 for any
      // other key, which is skipped with its value.
      when (reader.selectName(options)) {
        0 -> start = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start",
            "start", reader)
        1 -> end = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An explicit JSON null is rejected inside the loop, while a key missing entirely is rejected
    // here after the object closes.
    if (start == null) throw Util.missingProperty("start", "start", reader)
    if (end == null) throw Util.missingProperty("end", "end", reader)
    return FrameRequestJson(
        requireNotNull(start),
        requireNotNull(end)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FrameRequestJson?) {
    value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("start")
    offsetDateTimeAdapter.toJson(writer, value_.start)
    writer.name("end")
    offsetDateTimeAdapter.toJson(writer, value_.end)
    writer.endObject()
  }
}
