/*
 * Converts AnalyticsJson to and from a JSON object with the keys time, topic and msg. fromJson
 * reads the object once, keeps each known value in a local and skips unknown keys. A bit in mask0
 * records whether time was read. With time present it calls the constructor directly; without it,
 * it calls a cached reflective constructor that takes the mask, so the class default for time
 * applies. toJson writes all three fields in a fixed order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnalyticsJsonJsonAdapter(
        moshi: Moshi
) : JsonAdapter<AnalyticsJson>() {
    /**
     * The order of keys here sets the indexes that fromJson matches: 0 is time, 1 is topic, 2 is
     * msg.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("time", "topic", "msg")

    private val timeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "topic")

    /**
     * Holds the constructor that applies defaults, looked up on first use; threads that call it at
     * the same time may each look it up, and the last write is kept.
     */
    @Volatile
    private var constructorRef: Constructor<AnalyticsJson>? = null

    override fun fromJson(reader: JsonReader): AnalyticsJson {
        var time: Long = 0L
        var topic: String? = null
        var msg: String? = null
        // All bits start set. Reading time clears bit 0. A bit that stays set makes the synthetic
        // constructor use time's default, so the placeholder 0L is then ignored.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    time = timeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic",
                        "topic", reader)
                2 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"time":5,"topic":"a","msg":"b"} leaves mask0 at 0xfffffffe and builds
        // directly, while {"topic":"a","msg":"b"} keeps mask0 at -1 and takes the reflective path.
        return if (mask0 == 0xfffffffe.toInt()) {
            AnalyticsJson(
                    time = time,
                    topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
                    msg = msg ?: throw Util.missingProperty("msg", "msg", reader)
            )
        } else {
            val localConstructor: Constructor<AnalyticsJson> = this.constructorRef ?:
                    AnalyticsJson::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                    /* time = */ time,
                    /* topic = */ topic ?: throw Util.missingProperty("topic", "topic", reader),
                    /* msg = */ msg ?: throw Util.missingProperty("msg", "msg", reader),
                    /* mask0 = */ mask0,
                    /* DefaultConstructorMarker = */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AnalyticsJson?) {
        requireNotNull(value) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.name("topic")
        stringAdapter.toJson(writer, value.topic)
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("AnalyticsJson").append(')')
    }
}
