/*
 * Reads and writes FcmTokenRequestJson objects, letting the JSON leave out os so the Kotlin
 * default applies. fromJson records in a bit mask whether os was seen. It then calls either the
 * ordinary constructor or, when os is missing, a cached reflective constructor that fills in the
 * default. toJson always writes all three fields.
 */
package com.daldedex.novid.fcm

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FcmTokenRequestJsonJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FcmTokenRequestJson>() {
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "token", "os")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * Caches the defaults-aware constructor after the first reflective lookup. It is volatile so
   * other threads see the stored value, and a race at most repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<FcmTokenRequestJson>? = null

  override fun fromJson(reader: JsonReader): FcmTokenRequestJson {
    var result: FcmTokenRequestJson? = null
    // With all bits set, every defaultable parameter still needs its default. Bit 2 (value 4)
    // stands for os, the third parameter.
    var mask0 = -1
    var userId: String? = null
    var token: String? = null
    var os: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
            "userId", reader)
        1 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
            reader)
        2 -> {
          os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os", "os", reader)
          // Clearing bit 2 marks os as supplied, so the mask goes from -1 to 4.inv().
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
    // The mask equals 4.inv() only when os was read, so every argument is known and the ordinary
    // constructor is enough.
    if (mask0 == 4.inv()) {
      result = FcmTokenRequestJson(
          userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
          token = token ?: throw Util.missingProperty("token", "token", reader),
          os = os ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
      )
    } else {
      // The lookup takes the three Strings plus the Int mask and the DefaultConstructorMarker that
      // Kotlin adds to constructors with default arguments.
      val localConstructor: Constructor<FcmTokenRequestJson> = this.constructorRef ?:
          FcmTokenRequestJson::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For example, {"userId":"u","token":"t"} leaves mask0 at -1 and os null, so bit 2 tells the
      // constructor to use "Android". The trailing null fills the marker slot.
      result = localConstructor.newInstance(
          userId ?: throw Util.missingProperty("userId", "userId", reader),
          token ?: throw Util.missingProperty("token", "token", reader),
          os,
          mask0,
          null
      )
    }
    return result
  }

  override fun toJson(writer: JsonWriter, value_: FcmTokenRequestJson?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("os")
    stringAdapter.toJson(writer, value_.os)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FcmTokenRequestJson)"
}
