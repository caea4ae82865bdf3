/*
 * Reads and writes StatusLogResponseJson as an object with one key, "items", whose array is
 * delegated to the list adapter Moshi resolves for List<StatusLogItemJson>. Unlike the item
 * fields, items is never required: a missing key and a JSON null both yield items = null, and
 * other keys are skipped.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StatusLogResponseJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StatusLogResponseJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("items")

    /**
     * The parameterized List type makes Moshi use the StatusLogItemJson adapter for each element,
     * so one invalid element raises and fails the whole response.
     */
    private val itemsAdapter: JsonAdapter<List<StatusLogItemJson>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            StatusLogItemJson::class.java), emptySet(), "items")

    override fun fromJson(reader: JsonReader): StatusLogResponseJson? {
        var items: List<StatusLogItemJson>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    items = itemsAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return StatusLogResponseJson(
                items = items
        )
    }

    override fun toJson(writer: JsonWriter, value: StatusLogResponseJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        itemsAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    /**
     * The capacity 43 is 21 for "GeneratedJsonAdapter(", 21 for "StatusLogResponseJson" and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("StatusLogResponseJson").append(')')
    }
}
