/*
 * Converts CommunityLinkJson to and from JSON with Moshi, reading title and url as required
 * strings and needsAuth as an optional boolean. fromJson records in a bit mask whether needsAuth
 * appeared. When it did, the normal constructor runs; otherwise a constructor found by reflection
 * takes the mask and applies the default. toJson writes all three fields.
 */
package com.daldedex.novid.communities.data.values

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

internal class CommunityLinkJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityLinkJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "needsAuth")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "title")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.emptySet(), "needsAuth")

    @Volatile
    private var constructorRef: Constructor<CommunityLinkJson>? = null

    override fun fromJson(reader: JsonReader): CommunityLinkJson {
        var title: String? = null
        var url: String? = null
        // This false is only a placeholder; when the key is absent, the mask makes the constructor
        // use its own default.
        var needsAuth: Boolean = false
        // Bits stay set for parameters absent from the JSON, so their defaults apply.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for title or url throws at once, while a missing key is reported
                // when the object is built.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                2 -> {
                    needsAuth = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needsAuth",
                            "needsAuth", reader)
                    // Clears bit 2 (value 4), because needsAuth is the third constructor
                    // parameter; -1 and 4.inv() leaves 4.inv().
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only needsAuth has a default, so mask0 equals 4.inv() exactly when it was present.
        // Example: {"title":"a","url":"b"} leaves mask0 at -1 and takes the reflective branch.
        if (mask0 == 4.inv()) {
            return CommunityLinkJson(
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    url = url ?: throw Util.missingProperty("url", "url", reader),
                    needsAuth = needsAuth)
        } else {
            // The lookup signature is the three fields, then the Int mask, then the marker type;
            // it must match CommunityLinkJson's parameters.
            val localConstructor: Constructor<CommunityLinkJson> = this.constructorRef
                    ?: CommunityLinkJson::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Bit 2 stays set in mask0, so needsAuth gets its default of false; the trailing null
            // fills the marker slot.
            return localConstructor.newInstance(
                    title ?: throw Util.missingProperty("title", "title", reader),
                    url ?: throw Util.missingProperty("url", "url", reader),
                    needsAuth,
                    mask0,
                    null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CommunityLinkJson?) {
        // A null value is rejected here, so nullable links must go through nullSafe().
        val value_ = Objects.requireNonNull<CommunityLinkJson>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("needsAuth")
        booleanAdapter.toJson(writer, value_.needsAuth)
        writer.endObject()
    }

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(CommunityLinkJson)"
}
