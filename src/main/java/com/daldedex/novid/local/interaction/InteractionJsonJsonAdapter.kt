/*
 * Reads and writes an InteractionJson as a JSON object with the keys time, intvl, detId, dist and
 * info, passing each value to an adapter taken from the Moshi instance at construction. fromJson
 * gathers the fields into locals and tracks in a bit mask which optional fields appeared. It then
 * builds the object either directly or through the default-argument constructor, which is found by
 * reflection and cached. toJson writes the same five keys in a fixed order.
 */
package com.daldedex.novid.local.interaction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

class InteractionJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InteractionJson>() {
    /**
     * Each name's position here is the index selectName returns and the branch fromJson takes, so
     * reordering the list must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "intvl",
        "detId", "dist", "info")

    private val timeAdapter: JsonAdapter<OffsetDateTime> =
        moshi.adapter(OffsetDateTime::class.java, emptySet(), "time")

    private val intvlAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "intvl")

    /**
     * Nullable adapter: a JSON null for detId is kept as null instead of being rejected.
     */
    private val detIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "detId")

    private val distAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
        emptySet(), "dist")

    private val infoAdapter: JsonAdapter<InteractionJson.InteractionJsonInfo> =
        moshi.adapter(InteractionJson.InteractionJsonInfo::class.java, emptySet(), "info")

    /**
     * Volatile so a constructor stored by one thread is seen by others; two threads that both find
     * it empty each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<InteractionJson>? = null

    override fun toString(): String = "GeneratedJsonAdapter(InteractionJson)"

    override fun fromJson(reader: JsonReader): InteractionJson {
        var intvl: Int? = null
        var time: OffsetDateTime? = null
        var dist: Double? = null
        var detId: String? = null
        var info: InteractionJson.InteractionJsonInfo? = null
        // A cleared bit marks an optional property that was read; set bits fall back to constructor defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // time, intvl and dist are required: an explicit JSON null throws unexpectedNull
                // here, while an absent key fails later in missingProperty.
                0 ->
                    time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
                        reader)
                1 ->
                    intvl = intvlAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intvl", "intvl",
                        reader)
                2 -> {
                    detId = detIdAdapter.fromJson(reader)
                    // Clears bit 2 (value 4), detId's position as the third constructor parameter,
                    // even when the value read is null, so an explicit null overrides a default; a
                    // repeated key just overwrites.
                    mask = mask and 0xfffffffb.toInt()
                }
                3 ->
                    dist = distAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dist", "dist",
                        reader)
                4 -> {
                    info = infoAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        return if (mask == 0xffffffea.toInt()) {
            InteractionJson(
                time = time ?: throw Util.missingProperty("time", "time", reader),
                intvl = intvl ?: throw Util.missingProperty("intvl", "intvl", reader),
                detId = detId,
                dist = dist ?: throw Util.missingProperty("dist", "dist", reader),
                info = info
            )
        } else {
            // Kotlin's default-argument constructor takes the declared parameters, then an Int
            // whose set bits select parameters to fill with their defaults, then a marker passed
            // as null. For example, with detId read and info absent, mask is 0xfffffffb and info's
            // bit 4 stays set.
            val localConstructor: Constructor<InteractionJson> = this.constructorRef ?:
                InteractionJson::class.java.getDeclaredConstructor(
                OffsetDateTime::class.java, Int::class.javaPrimitiveType, String::class.java,
                Double::class.javaPrimitiveType, InteractionJson.InteractionJsonInfo::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                time ?: throw Util.missingProperty("time", "time", reader),
                intvl ?: throw Util.missingProperty("intvl", "intvl", reader),
                detId,
                dist ?: throw Util.missingProperty("dist", "dist", reader),
                info,
                Integer.valueOf(mask),
                null
            )
        }
    }

    /**
     * Throws rather than writing JSON null; a null detId or info is written or left out according
     * to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: InteractionJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("time")
            timeAdapter.toJson(writer, value.time)
            writer.name("intvl")
            intvlAdapter.toJson(writer, value.intvl)
            writer.name("detId")
            detIdAdapter.toJson(writer, value.detId)
            writer.name("dist")
            distAdapter.toJson(writer, value.dist)
            writer.name("info")
            infoAdapter.toJson(writer, value.info)
            writer.endObject()
        }
    }
}
