/*
 * Reads and writes InteractionServerJson as a JSON object with the keys userId and data, using a
 * String adapter and a List<InteractionJson> adapter from Moshi. Both keys are required and must
 * not be null. fromJson throws when either one is null or absent, and toJson writes them in that
 * order.
 */
package com.daldedex.novid.api.data

import com.daldedex.novid.local.interaction.InteractionJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.util.Objects

class InteractionServerJsonJsonAdapter(moshi: Moshi) : JsonAdapter<InteractionServerJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "data")

    private val userIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")

    private val dataAdapter: JsonAdapter<List<InteractionJson>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            InteractionJson::class.java),
            emptySet(),
            "data")

    override fun fromJson(reader: JsonReader): InteractionServerJson {
        var userId: String? = null
        var data_: List<InteractionJson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> userId = userIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "userId",
                    "userId",
                    reader
                )
                // An empty list is accepted, and only null is rejected. The error names the
                // property data_ and the JSON key data.
                1 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                    "data",
                    reader)
            }
        }
        reader.endObject()
        // The missing-key checks run only after the whole object is read, and userId is checked
        // first, so it is reported when both keys are absent.
        return InteractionServerJson(userId ?: throw Util.missingProperty(
            "userId",
            "userId",
            reader
        ), data_ ?: throw Util.missingProperty("data_", "data", reader))
    }

    override fun toJson(writer: JsonWriter, value: InteractionServerJson?) {
        // A null value throws NullPointerException with this message; wrapping the adapter with
        // nullSafe() permits null.
        Objects.requireNonNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("userId")
        userIdAdapter.toJson(writer, value!!.userId)
        writer.name("data")
        dataAdapter.toJson(writer, value!!.data)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(InteractionServerJson)"
    }
}
