/*
 * Converts VelvaZoServerJson to and from an object with the keys userId, time, velvaZo and
 * isDebugBuild. userId and isDebugBuild must be present and non-null. time and velvaZo may be
 * absent or null and then stay null. fromJson keeps each value in a nullable local, skips unknown
 * keys and checks the required fields only after the object ends. toJson writes the four keys in a
 * fixed order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VelvaZoServerJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<VelvaZoServerJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "time", "velvaZo", "isDebugBuild")

    private val userIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    /**
     * Typed as String?, so a JSON null is stored as null instead of raising an error.
     */
    private val timeAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "time")

    private val isDebugBuildAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "isDebugBuild")

    override fun fromJson(reader: JsonReader): VelvaZoServerJson {
        var userId: String? = null
        var time: String? = null
        var velvaZo: String? = null
        // Boxed and nullable so that a missing key can be told apart from false.
        var isDebugBuild: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userId = userIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)
                1 -> time = timeAdapter.fromJson(reader)
                // velvaZo reuses the nullable String adapter because its type is the same as
                // time's.
                2 -> velvaZo = timeAdapter.fromJson(reader)
                // A JSON null here throws at once, unlike time and velvaZo.
                3 -> isDebugBuild = isDebugBuildAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isDebugBuild", "isDebugBuild", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"userId":"u","isDebugBuild":false} yields time and velvaZo null, while leaving
        // out isDebugBuild throws a missing property error.
        return VelvaZoServerJson(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                time = time,
                velvaZo = velvaZo,
                isDebugBuild = isDebugBuild ?: throw Util.missingProperty("isDebugBuild",
                        "isDebugBuild", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VelvaZoServerJson?) {
        // A null value object is rejected; callers that need JSON null must use nullSafe.
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("userId")
        userIdAdapter.toJson(writer, value.userId)
        // A null time or velvaZo is written only when the writer serializes nulls.
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.name("velvaZo")
        timeAdapter.toJson(writer, value.velvaZo)
        writer.name("isDebugBuild")
        isDebugBuildAdapter.toJson(writer, value.isDebugBuild)
        writer.endObject()
    }

    /**
     * The number only sets the builder's starting capacity; the result is
     * GeneratedJsonAdapter(VelvaZoServerJson).
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("VelvaZoServerJson").append(')')
    }
}
