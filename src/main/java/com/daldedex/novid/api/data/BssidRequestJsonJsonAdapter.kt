/*
 * Converts BssidRequestJson to and from a JSON object with the keys time, augmentNearby, primary
 * and nearby, handing each value to an adapter obtained from Moshi. fromJson collects the fields
 * into locals and records in a bit mask which defaulted fields were read. When both defaulted
 * fields were read, it calls the normal constructor. Otherwise it calls a reflected constructor
 * that takes the mask and fills in the missing defaults. toJson writes all four keys in a fixed
 * order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import java.util.Objects

class BssidRequestJsonJsonAdapter(moshi: Moshi) : JsonAdapter<BssidRequestJson>() {
    /**
     * selectName returns the index in this list, so this order sets the numbers used by the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "augmentNearby", "primary", "nearby")

    private val timeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "time")

    private val augmentNearbyAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "augmentNearby")

    private val primaryAdapter: JsonAdapter<WifiBssidJson?> =
        moshi.adapter(WifiBssidJson::class.java, emptySet(), "primary")

    private val nearbyAdapter: JsonAdapter<List<WifiBssidJson>> = moshi.adapter(
        Types.newParameterizedType(List::class.java,
            WifiBssidJson::class.java),
        emptySet(),
        "nearby"
    )

    @Volatile
    private var constructorRef: Constructor<BssidRequestJson>? =
        null

    override fun fromJson(reader: JsonReader): BssidRequestJson {
        // Bit n stands for constructor parameter n, and a set bit tells that constructor to use
        // the parameter's default. Only bit 1 (augmentNearby) and bit 3 (nearby) are ever cleared.
        var mask0 = -1
        var time: String? = null
        // This false is only a placeholder. If the key is absent, bit 1 stays set and the
        // constructor's default replaces it.
        var augmentNearby: Boolean? = false
        var primary: WifiBssidJson? = null
        var nearby: List<WifiBssidJson>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "time",
                    "time",
                    reader
                )
                1 -> {
                    augmentNearby = augmentNearbyAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "augmentNearby",
                        "augmentNearby",
                        reader
                    )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit null is accepted here, and primary has no mask bit.
                    primary = primaryAdapter.fromJson(reader)
                }
                3 -> {
                    nearby = nearbyAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // kept instead of being replaced by the default.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff5 is -1 with bits 1 and 3 cleared, meaning both keys were read. Example: if
        // only augmentNearby was read, the mask is 0xfffffffd, so the constructor path runs with
        // bit 3 set and nearby takes its default.
        if (mask0 == 0xfffffff5.toInt()) {
            return BssidRequestJson(
                time = time ?: throw Util.missingProperty(
                    "time",
                    "time",
                    reader
                ),
                augmentNearby = augmentNearby!!,
                primary = primary,
                nearby = nearby
            )
        }

        // Some defaulted properties were absent: use the synthetic constructor that fills in their defaults.
        val localConstructorRef = constructorRef
        val constructor: Constructor<BssidRequestJson>
        if (localConstructorRef == null) {
            // These are the four property types, then the int mask, then a marker parameter that
            // is passed as null below.
            constructor =
                BssidRequestJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    WifiBssidJson::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            constructorRef = constructor
        } else {
            constructor = localConstructorRef
        }
        val instance = constructor.newInstance(
            time ?: throw Util.missingProperty("time",
                "time",
                reader),
            augmentNearby,
            primary,
            nearby,
            mask0,
            null
        )
        return instance
    }

    override fun toJson(writer: JsonWriter, value: BssidRequestJson?) {
        Objects.requireNonNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("time")
        timeAdapter.toJson(writer, value!!.time)
        writer.name("augmentNearby")
        augmentNearbyAdapter.toJson(writer, value!!.augmentNearby)
        writer.name("primary")
        primaryAdapter.toJson(writer, value.primary)
        writer.name("nearby")
        nearbyAdapter.toJson(writer, value.nearby)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BssidRequestJson)"
    }
}
