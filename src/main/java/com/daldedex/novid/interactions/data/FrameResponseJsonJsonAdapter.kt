/*
 * Converts between JSON objects and FrameResponseJson values for Moshi, reading ten known keys and
 * skipping any others. fromJson stores each field in a local variable and treats a null start or
 * end as an error. It also records in a bitmask which of the other eight fields were present. When
 * all eight were seen it calls the primary constructor directly; otherwise it passes the bitmask
 * to a cached reflective constructor so absent fields take the class defaults. toJson writes every
 * field back in a fixed key order through the same three delegate adapters.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime
import java.lang.reflect.Constructor

class FrameResponseJsonJsonAdapter(moshi: Moshi) : JsonAdapter<FrameResponseJson>() {
    /**
     * The key order fixes the index that selectName returns, and fromJson's branches and mask bits
     * depend on it: key index n clears bit n for n from 2 to 9, so reordering keys shifts both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("start", "end", "confirmed", "possible",
            "possibleWifi", "confirmedWifi", "possibleUltrasound", "confirmedUltrasound", "possibleBluetooth",
            "confirmedBluetooth")

    /**
     * One adapter serves both start and end; the last argument only names a field for Moshi's
     * error messages.
     */
    private val dateTimeAdapter: JsonAdapter<OffsetDateTime> = moshi.adapter(OffsetDateTime::class.java,
            emptySet(), "start")

    /**
     * Uses the boxed Int type, so a JSON null decodes to null for confirmed and possible instead
     * of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "confirmed")

    /**
     * Primitive Int adapter for the six counters; callers turn a null result into an error.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "possibleWifi")

    @Volatile
    private var constructorRef: Constructor<FrameResponseJson>? = null

    override fun fromJson(reader: JsonReader): FrameResponseJson {
        var start: OffsetDateTime? = null
        var end: OffsetDateTime? = null
        var confirmed: Int? = null
        var possible: Int? = null
        // Zero is only a placeholder: when a key is absent its mask bit stays set, and the
        // constructor replaces this value with the class default.
        var possibleWifi: Int = 0
        var confirmedWifi: Int = 0
        var possibleUltrasound: Int = 0
        var confirmedUltrasound: Int = 0
        var possibleBluetooth: Int = 0
        var confirmedBluetooth: Int = 0
        reader.beginObject()
        // Starts with all bits set. Keys 2 to 9 each clear their own bit, while bits 0 and 1 stay
        // set because start and end have no default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key, both the name and the value are skipped so the reader
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for start throws here; an absent start is caught after the loop. A
                // repeated key overwrites the earlier value.
                0 -> start = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)

                1 -> end = dateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)

                2 -> {
                    confirmed = nullableIntAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null, so an explicit null is kept
                    // rather than replaced by the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }

                3 -> {
                    possible = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }

                4 -> {
                    possibleWifi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("possibleWifi",
                            "possibleWifi", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                5 -> {
                    confirmedWifi = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmedWifi",
                            "confirmedWifi", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }

                6 -> {
                    possibleUltrasound = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("possibleUltrasound",
                            "possibleUltrasound", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }

                7 -> {
                    confirmedUltrasound = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmedUltrasound",
                            "confirmedUltrasound", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }

                8 -> {
                    possibleBluetooth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("possibleBluetooth",
                            "possibleBluetooth", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }

                9 -> {
                    confirmedBluetooth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmedBluetooth",
                            "confirmedBluetooth", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffc03 is the starting mask with bits 2 to 9 cleared, meaning every defaultable key
        // was seen. For example, omitting possible leaves bit 3 set, which gives 0xfffffc0b and
        // takes the reflective path.
        return if (mask0 == 0xfffffc03.toInt()) {
            FrameResponseJson(
                    start ?: throw Util.missingProperty("start", "start", reader),
                    end ?: throw Util.missingProperty("end", "end", reader),
                    confirmed,
                    possible,
                    possibleWifi,
                    confirmedWifi,
                    possibleUltrasound,
                    confirmedUltrasound,
                    possibleBluetooth,
                    confirmedBluetooth
            )
        } else {
            // The parameters mirror the ten fields, followed by the int mask and a marker,
            // matching Kotlin's constructor for default arguments. The two nullable counts use
            // boxed Int and the rest use primitive int.
            val constructor: Constructor<FrameResponseJson> = this.constructorRef ?:
            FrameResponseJson::class.java.getDeclaredConstructor(OffsetDateTime::class.java,
                    OffsetDateTime::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java,
                    Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // These checks run after the lookup, so a missing start or end still throws on this
            // path while the constructor stays cached.
            val localStart = start ?: throw Util.missingProperty("start", "start", reader)
            val localEnd = end ?: throw Util.missingProperty("end", "end", reader)
            // The mask tells the constructor which arguments to ignore in favour of defaults; the
            // final null fills the marker slot.
            constructor.newInstance(localStart, localEnd, confirmed, possible, possibleWifi,
                    confirmedWifi, possibleUltrasound, confirmedUltrasound, possibleBluetooth,
                    confirmedBluetooth, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: FrameResponseJson?) {
        // The adapter rejects null itself; callers that need null support must wrap it with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including the nullable counts, in the same order as the options
        // list.
        writer.beginObject()
        writer.name("start")
        dateTimeAdapter.toJson(writer, value.start)
        writer.name("end")
        dateTimeAdapter.toJson(writer, value.end)
        writer.name("confirmed")
        nullableIntAdapter.toJson(writer, value.confirmed)
        writer.name("possible")
        nullableIntAdapter.toJson(writer, value.possible)
        writer.name("possibleWifi")
        intAdapter.toJson(writer, value.possibleWifi)
        writer.name("confirmedWifi")
        intAdapter.toJson(writer, value.confirmedWifi)
        writer.name("possibleUltrasound")
        intAdapter.toJson(writer, value.possibleUltrasound)
        writer.name("confirmedUltrasound")
        intAdapter.toJson(writer, value.confirmedUltrasound)
        writer.name("possibleBluetooth")
        intAdapter.toJson(writer, value.possibleBluetooth)
        writer.name("confirmedBluetooth")
        intAdapter.toJson(writer, value.confirmedBluetooth)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FrameResponseJson)"
    }
}
