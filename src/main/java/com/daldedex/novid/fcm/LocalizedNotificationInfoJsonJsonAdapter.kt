/*
 * Reads and writes LocalizedNotificationInfoJson as a JSON object with three required string
 * fields: locale, title and body. fromJson maps each name to its position in options (0 locale, 1
 * title, 2 body), skips unknown names and their values, and throws when a field is null or
 * missing. toJson always writes the fields in that order.
 */
package com.daldedex.novid.fcm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LocalizedNotificationInfoJsonJsonAdapter(moshi: Moshi) : JsonAdapter<LocalizedNotificationInfoJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locale", "title", "body")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "locale")

  public override fun fromJson(reader: JsonReader): LocalizedNotificationInfoJson {
    var locale: String? = null
    var title: String? = null
    var body: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, so {"locale":"en","locale":"fr",…} keeps
        // "fr".
        0 -> locale = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locale", "locale", reader)
        1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
        2 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing-field checks run only after the whole object is read, so a field absent anywhere
    // fails at this point.
    return LocalizedNotificationInfoJson(
        locale = locale ?: throw Util.missingProperty("locale", "locale", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: LocalizedNotificationInfoJson?) {
    // A null value cannot be written here; nullable writes go through a nullSafe wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locale")
    stringAdapter.toJson(writer, value.locale)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("body")
    stringAdapter.toJson(writer, value.body)
    writer.endObject()
  }

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("LocalizedNotificationInfoJson").append(')') }
}
