/*
 * Converts ChartInfoJson to and from a JSON object holding params and frames. Parsing loops over
 * the object's names, delegating each known value to a child adapter created once from the Moshi
 * instance, skips unknown names with their values, and only constructs ChartInfoJson once both
 * fields are set.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType
import com.squareup.moshi.internal.Util

class ChartInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ChartInfoJson>() {
  /**
   * Index 0 is params and index 1 is frames; reordering here changes which branch below receives
   * each value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("params", "frames")

  private val paramsAdapter: JsonAdapter<ParamsJson> = moshi.adapter(ParamsJson::class.java,
      emptySet(), "params")

  private val framesAdapter: JsonAdapter<List<FrameJson>> =
      moshi.adapter(newParameterizedType(List::class.java, FrameJson::class.java), emptySet(),
      "frames")

  override fun fromJson(reader: JsonReader): ChartInfoJson {
    var params: ParamsJson? = null
    var frames: List<FrameJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null params value throws unexpectedNull instead of being kept.
        0 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "params",
            reader)
        1 -> frames = framesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frames", "frames",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws missingProperty when a key was absent, e.g. an object with only params fails on
    // frames.
    return ChartInfoJson(
        params = params ?: throw Util.missingProperty("params", "params", reader),
        frames = frames ?: throw Util.missingProperty("frames", "frames", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ChartInfoJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("params")
    paramsAdapter.toJson(writer, value.params)
    writer.name("frames")
    framesAdapter.toJson(writer, value.frames)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ChartInfoJson)"
}
