/*
 * Reads and writes NetworkChartResponseJson as a JSON object with the keys layout and frames.
 * fromJson collects each value into a local variable by matching its name against options, then
 * builds the object after endObject; toJson writes both keys in a fixed order. Both paths share
 * list adapters obtained once from the Moshi instance when the adapter is built.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType
import com.squareup.moshi.internal.Util

class NetworkChartResponseJsonJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkChartResponseJson>() {
  /**
   * Positions matter: selectName returns 0 for layout, 1 for frames and -1 for any other name,
   * matching the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("layout", "frames")

  private val layoutAdapter: JsonAdapter<List<ChartLayoutJson>> =
      moshi.adapter(newParameterizedType(List::class.java,
      ChartLayoutJson::class.java), emptySet(), "layout")

  private val framesAdapter: JsonAdapter<List<ChartFrameJson>> =
      moshi.adapter(newParameterizedType(List::class.java,
      ChartFrameJson::class.java), emptySet(), "frames")

  override fun fromJson(reader: JsonReader): NetworkChartResponseJson {
    var layout: List<ChartLayoutJson>? = null
    var frames: List<ChartFrameJson>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws; a repeated key overwrites the earlier value.
        0 -> layout = layoutAdapter.fromJson(reader) ?: throw Util.unexpectedNull("layout", "layout",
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
    // A key never seen leaves its variable null and throws here.
    return NetworkChartResponseJson(
        layout = layout ?: throw Util.missingProperty("layout", "layout", reader),
        frames = frames ?: throw Util.missingProperty("frames", "frames", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: NetworkChartResponseJson?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("layout")
    layoutAdapter.toJson(writer, value.layout)
    writer.name("frames")
    framesAdapter.toJson(writer, value.frames)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(NetworkChartResponseJson)"
}
