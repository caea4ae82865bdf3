/*
 * Moshi adapter that turns a JSON object into a ParamsJson and writes one back out. The object has
 * five keys: four integers and the double distMeters. fromJson reads keys in any order into
 * nullable locals. It skips unknown keys and rejects an explicit null for a known key. Once the
 * object closes, it builds the ParamsJson, and any key that never appeared makes the build throw.
 * toJson always writes all five keys in a fixed order.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParamsJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ParamsJson>() {
  /**
   * The position of each name here is the index that selectName returns, so this order must match
   * the when branches below (0 is windowDays through 4 is contagiousEndDays); reordering one
   * without the other would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("windowDays", "distMeters",
      "durationSec", "contagiousStartDays", "contagiousEndDays")

  /**
   * This single Int adapter is shared by all four integer fields, not just windowDays.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "windowDays")

  private val doubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.java, emptySet(), "distMeters")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ParamsJson").append(')') }

  override fun fromJson(reader: JsonReader): ParamsJson {
    // A null local means the key has not been seen yet; if a key appears twice, the later value
    // overwrites the earlier one.
    var windowDays: Int? = null
    var distMeters: Double? = null
    var durationSec: Int? = null
    var contagiousStartDays: Int? = null
    var contagiousEndDays: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known name or -1 for any other name, whose value is then
      // skipped so reading stays aligned on the next key.
      when (reader.selectName(options)) {
        0 -> windowDays = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("windowDays",
            "windowDays", reader)
        1 -> distMeters = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distMeters",
            "distMeters", reader)
        2 -> durationSec = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationSec",
            "durationSec", reader)
        3 -> contagiousStartDays = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("contagiousStartDays", "contagiousStartDays", reader)
        4 -> contagiousEndDays = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("contagiousEndDays", "contagiousEndDays", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Presence is checked only here, after the whole object is read; for example, {"windowDays":
    // 14} reads fine but then throws missingProperty for distMeters.
    return ParamsJson(
        windowDays = windowDays ?: throw Util.missingProperty("windowDays", "windowDays", reader),
        distMeters = distMeters ?: throw Util.missingProperty("distMeters", "distMeters", reader),
        durationSec = durationSec ?: throw Util.missingProperty("durationSec", "durationSec",
            reader), contagiousStartDays = contagiousStartDays ?:
            throw Util.missingProperty("contagiousStartDays", "contagiousStartDays", reader),
        contagiousEndDays = contagiousEndDays ?:
            throw Util.missingProperty("contagiousEndDays", "contagiousEndDays", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ParamsJson?) {
    // A null ParamsJson is refused instead of being written as JSON null; callers that need null
    // output wrap this adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("windowDays")
    intAdapter.toJson(writer, value.windowDays)
    writer.name("distMeters")
    doubleAdapter.toJson(writer, value.distMeters)
    writer.name("durationSec")
    intAdapter.toJson(writer, value.durationSec)
    writer.name("contagiousStartDays")
    intAdapter.toJson(writer, value.contagiousStartDays)
    writer.name("contagiousEndDays")
    intAdapter.toJson(writer, value.contagiousEndDays)
    writer.endObject()
  }
}
