/*
 * Reads and writes ExposureResponseJson. Its single items key is converted by a List adapter that
 * Moshi resolves for ExposureItemJson elements, and any other key is skipped.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ExposureResponseJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ExposureResponseJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val itemsAdapter: JsonAdapter<List<ExposureItemJson>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ExposureItemJson::class.java),
      emptySet(), "items")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ExposureResponseJson").append(')')
    }

  override fun fromJson(reader: JsonReader): ExposureResponseJson {
    var items: List<ExposureItemJson>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // items stays null when the key is absent or holds null, while an empty array gives an
        // empty list.
        0 -> items = itemsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ExposureResponseJson(
        items = items
    )
  }

  override fun toJson(writer: JsonWriter, value_: ExposureResponseJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    // No empty-list substitution is made here: a null items value is handed to itemsAdapter as is.
    itemsAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
