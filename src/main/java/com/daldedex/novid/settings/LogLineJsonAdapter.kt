/*
 * Converts LogLine to and from JSON with Moshi. fromJson reads the eight known keys in any order
 * and skips unknown ones. It records in a bit mask which defaulted properties were present, then
 * builds the object either directly or through Kotlin's defaults constructor, whose reflective
 * lookup it caches. toJson writes every property in a fixed order, and fromJson rejects a JSON
 * null for any non-nullable property.
 */
package com.daldedex.novid.settings

import app.nearby.ScanState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LogLineJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LogLine>() {
  /**
   * The index of each name in this list is what selectName returns, and it picks the matching
   * branch in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "message", "nanos", "timestamp", "remote", "scanState", "isScreenOn", "sent")

  private val typeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "type")

  private val messageAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "nanos")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "remote")

  private val scanStateAdapter: JsonAdapter<ScanState?> =
      moshi.adapter(ScanState::class.java, emptySet(), "scanState")

  private val isScreenOnAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isScreenOn")

  /**
   * Cached reflective constructor. Concurrent first calls may each look it up, which only repeats
   * the work.
   */
  @Volatile
  private var constructorRef: Constructor<LogLine>? = null

  override fun fromJson(reader: JsonReader): LogLine {
    // These starting values are placeholders. When a key is absent, its mask bit stays set and the
    // constructor default is used instead.
    var type: Int? = 0
    var message: String? = null
    var nanos: Long? = 0L
    var timestamp: Long? = 0L
    var remote: Boolean? = false
    var scanState: ScanState? = null
    var isScreenOn: Boolean? = null
    var sent: Boolean? = false
    // All bits set means every property still needs its default. Each property that is present
    // clears its own bit, bit n for constructor parameter n.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask = mask and 1.inv()
        }
        // Message has no default, so it clears no bit, and its presence is checked after the loop.
        1 -> message = messageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> {
          nanos = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nanos", "nanos", reader)
          mask = mask and 4.inv()
        }
        3 -> {
          timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "timestamp", reader)
          mask = mask and 8.inv()
        }
        4 -> {
          remote = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remote", "remote",
              reader)
          mask = mask and 16.inv()
        }
        5 -> {
          // scanState and isScreenOn accept a JSON null, unlike the other properties.
          scanState = scanStateAdapter.fromJson(reader)
          mask = mask and 32.inv()
        }
        6 -> {
          isScreenOn = isScreenOnAdapter.fromJson(reader)
          mask = mask and 64.inv()
        }
        7 -> {
          sent = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sent", "sent", reader)
          mask = mask and 128.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff02 is -1 with bits 0 and 2 through 7 cleared, which means every defaulted property
    // was present, so the plain constructor is enough.
    return if (mask == 0xffffff02.toInt()) {
      LogLine(
          type = type as Int,
          message = message ?: throw Util.missingProperty("message", "message", reader),
          nanos = nanos!!,
          timestamp = timestamp!!,
          remote = remote!!,
          scanState = scanState,
          isScreenOn = isScreenOn,
          sent = sent!!
      )
    } else {
      // At least one defaulted key was missing. For example, with only type and message present
      // the mask is 0xfffffffe, so the defaults constructor takes nanos and timestamp from the
      // clocks at parse time and the other fields from LogLine's defaults.
      val localConstructor: Constructor<LogLine> = this.constructorRef ?:
          LogLine::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, ScanState::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask and the trailing null fill the extra Int and marker parameters of the defaults
      // constructor.
      localConstructor.newInstance(
          type,
              message ?: throw Util.missingProperty("message", "message", reader),
              nanos,
              timestamp,
              remote,
              scanState,
              isScreenOn,
              sent,
              mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: LogLine?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Emits the keys in the same order as options, each one through its type's adapter.
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.name("message")
    messageAdapter.toJson(writer, value.message)
    writer.name("nanos")
    longAdapter.toJson(writer, value.nanos)
    writer.name("timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.name("remote")
    booleanAdapter.toJson(writer, value.remote)
    writer.name("scanState")
    scanStateAdapter.toJson(writer, value.scanState)
    writer.name("isScreenOn")
    isScreenOnAdapter.toJson(writer, value.isScreenOn)
    writer.name("sent")
    booleanAdapter.toJson(writer, value.sent)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("LogLine").append(')') }
}
