/*
 * Maps RemoteLinkJson to and from a JSON object with three required string members: title, url and
 * id. fromJson accepts the names in any order, matching each by its index in options and skipping
 * unknown ones. If a name repeats, its last value wins. After the object closes, every field must
 * have been set. Otherwise missingProperty reports the first absent one, checked in title, url, id
 * order. toJson writes the members in that same order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteLinkJsonJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteLinkJson>() {
    /**
     * The indices 0, 1 and 2 here must stay aligned with the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "id")

    /**
     * A single String adapter is shared by all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    override fun fromJson(reader: JsonReader): RemoteLinkJson {

        var title: String? = null
        var url: String? = null
        var id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value for any member throws immediately. For example,
                // {"title":null,"url":"u","id":"1"} fails before url or id are read.
                0 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)

                1 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)

                2 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RemoteLinkJson(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RemoteLinkJson?) {
        // Null values are refused here, so writing a nullable value needs nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RemoteLinkJson)"
}
