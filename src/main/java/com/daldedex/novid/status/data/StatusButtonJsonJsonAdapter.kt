/*
 * Converts StatusButtonJson to and from a JSON object, one field at a time. Reading accepts the
 * keys in any order and collects each one into a local nullable variable. The object is built only
 * after the closing brace, so a required string that is absent or explicitly null raises an error.
 * The url key may be missing or null. Writing emits the six names in a fixed order, using the
 * String adapters taken from the Moshi instance at construction.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter that reads and writes [StatusButtonJson] objects.
 */
class StatusButtonJsonJsonAdapter(moshi: Moshi) : JsonAdapter<StatusButtonJson>() {
    /**
     * The position of each name is the value selectName returns, so this order must match the when
     * branches in fromJson (id=0 through dotColorDark=5).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "url", "title",
        "description", "dotColorLight", "dotColorDark")

    /**
     * Shared by all five non-null String properties; it can still return null, which fromJson
     * turns into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")
    /**
     * Used only for url, so a JSON null there stays null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "url")

    override fun toString(): String = "GeneratedJsonAdapter(StatusButtonJson)"

    override fun fromJson(reader: JsonReader): StatusButtonJson {
        var id: String? = null
        var url: String? = null
        var title: String? = null
        var description: String? = null
        var dotColorLight: String? = null
        var dotColorDark: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Gives -1 for any name not in options; if a key repeats, the last value read wins.
            when (reader.selectName(this.options)) {
                // unexpectedNull covers an explicit JSON null; a key that never appears is caught
                // later by missingProperty.
                0 -> id = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> url = this.nullableStringAdapter.fromJson(reader)
                2 -> title = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                3 -> description = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                4 -> dotColorLight = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dotColorLight", "dotColorLight", reader)
                5 -> dotColorDark = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dotColorDark", "dotColorDark", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value, nested objects or arrays included, leaves the
                    // reader at the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so when both id and title are absent, the error names
        // id.
        return StatusButtonJson(id = id ?: throw Util.missingProperty("id", "id", reader),
            url = url, title = title ?: throw Util.missingProperty("title", "title", reader),
            description = description ?: throw Util.missingProperty("description", "description",
                reader), dotColorLight = dotColorLight ?: throw Util.missingProperty("dotColorLight",
                "dotColorLight", reader),
            dotColorDark = dotColorDark ?: throw Util.missingProperty("dotColorDark", "dotColorDark",
                reader))
    }

    override fun toJson(writer: JsonWriter, value_: StatusButtonJson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value_.id)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value_.url)
        writer.name("title")
        this.stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        this.stringAdapter.toJson(writer, value_.description)
        writer.name("dotColorLight")
        this.stringAdapter.toJson(writer, value_.dotColorLight)
        writer.name("dotColorDark")
        this.stringAdapter.toJson(writer, value_.dotColorDark)
        writer.endObject()
    }
}
