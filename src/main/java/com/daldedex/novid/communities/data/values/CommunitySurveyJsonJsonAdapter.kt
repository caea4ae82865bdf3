/*
 * Converts between JSON objects and CommunitySurveyJson with Moshi, using the keys id, title,
 * activeTime, expirationTime, url and needsAuth. fromJson matches each key against a prebuilt
 * options table and hands its value to a String, OffsetDateTime or Boolean adapter. It then builds
 * the object with the plain constructor, or, when needsAuth never appeared, with a reflective
 * constructor that also takes a default mask. toJson writes the same keys through the same three
 * adapters, which are built once from the supplied Moshi.
 */
package com.daldedex.novid.communities.data.values

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import org.threeten.bp.OffsetDateTime

class CommunitySurveyJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CommunitySurveyJson>() {
    /**
     * Indexes in this list are the cases of the when in fromJson, so reordering the names would
     * mix up the fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "title", "activeTime", "expirationTime", "url", "needsAuth")

    /**
     * Shared by id, title and url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
        moshi.adapter(OffsetDateTime::class.java, emptySet(), "activeTime")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "needsAuth")

    /**
     * Filled on the first use of the defaults path and reused afterwards. Volatile makes a stored
     * reference visible to other threads, and two threads racing on the first lookup both find the
     * same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<CommunitySurveyJson>? = null

    override fun fromJson(reader: JsonReader): CommunitySurveyJson? {
        // Starts as false only so it has a value. If the key never appears, the mask keeps its bit
        // set and this placeholder is passed along with it.
        var needsAuth: Boolean = false
        reader.beginObject()
        var id: String? = null
        var title: String? = null
        var activeTime: OffsetDateTime? = null
        var expirationTime: OffsetDateTime? = null
        var url: String? = null
        // Bit 5 (0x20) stands for needsAuth, the sixth parameter, and is cleared when that key is
        // read. -1 with that bit cleared is -33.
        var mask: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields in the JSON are
                    // ignored.
                    reader.skipName(); reader.skipValue()
                }
                // A key given as JSON null fails here with unexpectedNull, while a key missing
                // altogether fails after the loop with missingProperty. A repeated key overwrites
                // its earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id",
                    "id",
                    reader
                )
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader
                )
                2 -> activeTime = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "activeTime",
                    "activeTime",
                    reader
                )
                3 -> expirationTime = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expirationTime", "expirationTime", reader
                )
                4 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "url", "url", reader
                )
                5 -> {
                    needsAuth = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "needsAuth",
                        "needsAuth",
                        reader
                    )
                    mask = mask and 0x00000020.inv()
                }
            }
        }
        reader.endObject()
        // -33 means needsAuth was read, so every argument is known and the plain constructor is
        // used.
        if (mask == -33) {
            return CommunitySurveyJson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                activeTime = activeTime ?: throw Util.missingProperty("activeTime", "activeTime", reader),
                expirationTime = expirationTime ?: throw Util.missingProperty(
                    "expirationTime",
                    "expirationTime",
                    reader
                ),
                url = url ?: throw Util.missingProperty("url", "url", reader),
                needsAuth = needsAuth
            )
        } else {
            // Eight slots hold the six property values, the mask, and a trailing null for the
            // marker parameter.
            val arrayOfNulls = arrayOfNulls<Any>(8)
            val localConstructor: Constructor<CommunitySurveyJson> = constructorRef ?:
                CommunitySurveyJson::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    OffsetDateTime::class.java,
                    OffsetDateTime::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also{ constructorRef = it }
            arrayOfNulls[0] = id ?: throw Util.missingProperty("id", "id", reader)
            arrayOfNulls[1] = title ?: throw Util.missingProperty("title", "title", reader)
            arrayOfNulls[2] = activeTime ?: throw Util.missingProperty("activeTime", "activeTime", reader)
            arrayOfNulls[3] = expirationTime ?: throw Util.missingProperty("expirationTime", "expirationTime", reader)
            arrayOfNulls[4] = url ?: throw Util.missingProperty("url", "url", reader)
            arrayOfNulls[5] = needsAuth
            // The mask is still -1 here. Its set bits tell Kotlin's synthetic constructor which
            // parameters to replace with their defaults.
            arrayOfNulls[6] = mask
            arrayOfNulls[7] = null
            return localConstructor.newInstance(*arrayOfNulls)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CommunitySurveyJson?) {
        if (value_ == null) {
            // A null value is rejected rather than written as JSON null; nullSafe() adds that
            // handling.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All six keys are written every time, so output read back takes the plain-constructor
        // path in fromJson.
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("activeTime")
        offsetDateTimeAdapter.toJson(writer, value_.activeTime)
        writer.name("expirationTime")
        offsetDateTimeAdapter.toJson(writer, value_.expirationTime)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("needsAuth")
        booleanAdapter.toJson(writer, value_.needsAuth)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CommunitySurveyJson)"
    }
}
