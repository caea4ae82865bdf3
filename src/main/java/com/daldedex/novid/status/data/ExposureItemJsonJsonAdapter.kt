/*
 * Reads and writes ExposureItemJson as a JSON object. fromJson scans the object once and stores
 * each recognised value in a local nullable slot. It builds the item only after the closing brace,
 * so absent required keys surface there rather than mid-read. toJson writes the fields back in a
 * fixed order. Value conversion is delegated to adapters fetched from the Moshi instance when this
 * adapter is constructed.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime

class ExposureItemJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ExposureItemJson>() {
  /**
   * selectName returns a name's index in this list, or -1 if it is unlisted, so the when branches
   * in fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "retrievalCode", "graphDist",
      "time", "message", "confirmationAuthority")

  /**
   * Shared by id and message; the third argument only labels the lookup in error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "retrievalCode")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "graphDist")

  private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "time")

  /**
   * Keys may arrive in any order; a repeated key overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): ExposureItemJson {
    var id: String? = null
    var retrievalCode: String? = null
    var graphDist: Int? = null
    var time: OffsetDateTime? = null
    var message: String? = null
    var confirmationAuthority: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null in a required field fails immediately with unexpectedNull, naming the
        // field.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> retrievalCode = nullableStringAdapter.fromJson(reader)
        2 -> graphDist = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("graphDist", "graphDist", reader)
        3 -> time = offsetDateTimeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("time", "time", reader)
        4 -> message = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("message", "message", reader)
        5 -> confirmationAuthority = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys never seen fail here, checked in argument order, so an object holding only id
    // and time reports graphDist as missing. Absent nullable keys simply stay null.
    return ExposureItemJson(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        retrievalCode = retrievalCode,
        graphDist = graphDist ?: throw Util.missingProperty("graphDist", "graphDist", reader),
        time = time ?: throw Util.missingProperty("time", "time", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader),
        confirmationAuthority = confirmationAuthority
    )
  }

  override fun toJson(writer: JsonWriter, value_: ExposureItemJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("retrievalCode")
    nullableStringAdapter.toJson(writer, value_.retrievalCode)
    writer.name("graphDist")
    intAdapter.toJson(writer, value_.graphDist)
    writer.name("time")
    offsetDateTimeAdapter.toJson(writer, value_.time)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("confirmationAuthority")
    nullableStringAdapter.toJson(writer, value_.confirmationAuthority)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ExposureItemJson").append(')')
    }
}
