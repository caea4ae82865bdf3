/*
 * Converts between a JSON object with one frames key and InteractionRequestJson for Moshi.
 * fromJson skips unknown keys and decodes frames through a list adapter that Moshi resolves from
 * the element type. It throws if frames is absent or null. toJson writes the frames key back
 * through the same list adapter.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types

class InteractionRequestJsonJsonAdapter(moshi: Moshi) : JsonAdapter<InteractionRequestJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("frames")

    // List<FrameRequestJson> as a parameterized type
    private val framesAdapter: JsonAdapter<List<FrameRequestJson>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, FrameRequestJson::class.java),
                    emptySet(), "frames")

    /**
     * With only one field there is no defaults mask: frames is required, so a missing key throws
     * after the object closes.
     */
    override fun fromJson(reader: JsonReader): InteractionRequestJson {
        var frames: List<FrameRequestJson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // An explicit null throws immediately; a repeated frames key keeps the last list.
                0 -> frames = framesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frames",
                        "frames", reader)
            }
        }
        reader.endObject()
        return InteractionRequestJson(
                frames ?: throw Util.missingProperty("frames", "frames", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: InteractionRequestJson?) {
        // Null values are rejected here; wrap the adapter with nullSafe to allow them.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("frames")
        framesAdapter.toJson(writer, value.frames)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(InteractionRequestJson)"
    }
}
