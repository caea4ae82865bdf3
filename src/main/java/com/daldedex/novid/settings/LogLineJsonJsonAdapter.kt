/*
 * Converts LogLineJson to and from JSON with Moshi. Both properties are required, unknown keys are
 * skipped, and a JSON null for either property fails.
 */
package com.daldedex.novid.settings

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class LogLineJsonJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LogLineJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "message")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "timestamp")

  private val messageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun fromJson(reader: JsonReader): LogLineJson {
    // Nulls here mark keys not yet seen. LogLineJson has no defaults, so no mask or reflective
    // constructor is needed.
    var timestamp: Long? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        1 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only after endObject, so an object without timestamp fails with
    // missingProperty rather than getting a default.
    return LogLineJson(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: LogLineJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Always writes timestamp before message, whatever order they were read in.
    writer.beginObject()
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.name("message")
    messageAdapter.toJson(writer, value.message)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("LogLineJson").append(')') }
}
