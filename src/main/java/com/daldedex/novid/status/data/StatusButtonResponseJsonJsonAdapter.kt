/*
 * Reads and writes the status_buttons response object through Moshi. Reading ignores every other
 * key and passes the array to a list adapter resolved from Moshi for StatusButtonJson elements.
 * Each element therefore goes through whatever adapter Moshi supplies for that type. The field
 * stays optional: an absent or null status_buttons yields a response whose list is null.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter that reads and writes [StatusButtonResponseJson] objects.
 */
class StatusButtonResponseJsonJsonAdapter(moshi: Moshi) : JsonAdapter<StatusButtonResponseJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("status_buttons")

    /**
     * newParameterizedType builds the List<StatusButtonJson> type, which the erased
     * List::class.java alone cannot express.
     */
    private val nullableListOfStatusButtonJsonAdapter: JsonAdapter<List<StatusButtonJson>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, StatusButtonJson::class.java), emptySet(),
        "status_buttons")

    override fun toString(): String = "GeneratedJsonAdapter(StatusButtonResponseJson)"

    override fun fromJson(reader: JsonReader): StatusButtonResponseJson {
        var statusButtons: List<StatusButtonJson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A repeated status_buttons key replaces the list read earlier.
                0 -> statusButtons = this.nullableListOfStatusButtonJsonAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StatusButtonResponseJson(status_buttons = statusButtons)
    }

    override fun toJson(writer: JsonWriter, value_: StatusButtonResponseJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status_buttons")
        this.nullableListOfStatusButtonJsonAdapter.toJson(writer, value_.status_buttons)
        writer.endObject()
    }
}
