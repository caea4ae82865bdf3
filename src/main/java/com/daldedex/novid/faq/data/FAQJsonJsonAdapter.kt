/*
 * Converts FAQJson to and from a JSON object whose five keys match the property names. fromJson
 * collects each known key into a nullable local and skips unknown keys. Only after the closing
 * brace does it check that every property arrived. toJson writes all five fields in a fixed order.
 */
package com.daldedex.novid.faq.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FAQJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FAQJson>() {
  /**
   * selectName returns a key's position in this list, so this order must match the when branches
   * in fromJson (question is 0 and sequenceNumber is 4).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("question",
      "answer", "displayOn", "headerTitle", "sequenceNumber")

  /**
   * One String adapter is shared by all four text properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "question")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sequenceNumber")

  override fun fromJson(reader: JsonReader): FAQJson {
    var question: String? = null
    var answer: String? = null
    var displayOn: String? = null
    var headerTitle: String? = null
    var sequenceNumber: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key given as JSON null fails at once through unexpectedNull, and a repeated key simply
      // overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> question = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("question",
            "question", reader)
        1 -> answer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("answer",
            "answer", reader)
        2 -> displayOn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayOn",
            "displayOn", reader)
        3 -> headerTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headerTitle",
            "headerTitle", reader)
        4 -> sequenceNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sequenceNumber", "sequenceNumber", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the reader would be left in the
          // middle of the pair.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which becomes a missingProperty error here,
    // since no property has a default.
    return FAQJson(
        question = question ?: throw Util.missingProperty("question", "question", reader),
        answer = answer ?: throw Util.missingProperty("answer", "answer", reader),
        displayOn = displayOn ?: throw Util.missingProperty("displayOn", "displayOn", reader),
        headerTitle = headerTitle ?: throw Util.missingProperty("headerTitle", "headerTitle",
            reader),
        sequenceNumber = sequenceNumber ?: throw Util.missingProperty("sequenceNumber",
            "sequenceNumber", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FAQJson?) {
    if (value_ == null) {
      // Only non-null values are written, and wrapping the adapter with nullSafe() lets it handle
      // null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("question")
    stringAdapter.toJson(writer, value_.question)
    writer.name("answer")
    stringAdapter.toJson(writer, value_.answer)
    writer.name("displayOn")
    stringAdapter.toJson(writer, value_.displayOn)
    writer.name("headerTitle")
    stringAdapter.toJson(writer, value_.headerTitle)
    writer.name("sequenceNumber")
    intAdapter.toJson(writer, value_.sequenceNumber)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FAQJson)"
}
