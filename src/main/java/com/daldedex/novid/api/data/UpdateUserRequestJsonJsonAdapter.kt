/*
 * Moshi adapter converting UpdateUserRequestJson to and from a JSON object with four named fields.
 * fromJson reads the fields in any order into locals and records in a bit mask which defaulted
 * fields appeared. It then builds the object either through the normal constructor or through the
 * Kotlin defaults constructor, which is found by reflection and cached in constructorRef. toJson
 * writes the four fields in a fixed order through per-field adapters that are created once from
 * the Moshi instance.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ソースファイルから自動生成された GeneratedJsonAdapter
 */
class UpdateUserRequestJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<com.daldedex.novid.api.data.UpdateUserRequestJson>() {
    /**
     * selectName returns the index of a matched name in this list, so the when branches in
     * fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("osInfo", "appInfo",
        "fcmToken", "lastSeenPrivacyPolicyId")

    private val osInfoAdapter: com.squareup.moshi.JsonAdapter<OSInfoJson> =
        moshi.adapter<OSInfoJson>(OSInfoJson::class.java, emptySet(), "osInfo")

    private val appInfoAdapter: com.squareup.moshi.JsonAdapter<AppInfoJson> =
        moshi.adapter<AppInfoJson>(AppInfoJson::class.java, emptySet(), "appInfo")

    private val fcmTokenAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "fcmToken")

    private val lastSeenPrivacyPolicyIdAdapter:
        com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "lastSeenPrivacyPolicyId")

    /**
     * Cached defaults constructor, looked up on the first decode that lacks osInfo or appInfo;
     * Volatile makes a stored reference visible to other threads.
     */
    @Volatile private var constructorRef:
        java.lang.reflect.Constructor<com.daldedex.novid.api.data.UpdateUserRequestJson>? =
            null

    override fun fromJson(reader: JsonReader): com.daldedex.novid.api.data.UpdateUserRequestJson {
        var osInfo: OSInfoJson? = null
        var appInfo: AppInfoJson? = null
        var fcmToken: String? = null
        var lastSeenPrivacyPolicyId: String? = null
        // All bits set means every defaulted parameter is still unset; bit 0 tracks osInfo and bit
        // 1 tracks appInfo.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws rather than falling back to the default; only an
                    // absent key uses the default.
                    osInfo = osInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osInfo",
                        "osInfo", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    appInfo = appInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appInfo",
                        "appInfo", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    fcmToken = fcmTokenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fcmToken",
                        "fcmToken", reader)
                }
                // Null is allowed, and an absent key leaves it null. A repeated key overwrites the
                // earlier value.
                3 -> lastSeenPrivacyPolicyId = lastSeenPrivacyPolicyIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -1 with bits 0 and 1 cleared, so this branch runs only when both osInfo
        // and appInfo were read.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            UpdateUserRequestJson(
                osInfo = osInfo as OSInfoJson,
                appInfo = appInfo as AppInfoJson,
                fcmToken = fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
                lastSeenPrivacyPolicyId = lastSeenPrivacyPolicyId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<UpdateUserRequestJson> = this.constructorRef ?:
            UpdateUserRequestJson::class.java.getDeclaredConstructor(OSInfoJson::class.java, 
                AppInfoJson::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask's set bits select defaults: with only appInfo present, mask0 is 0xfffffffd,
            // bit 0 stays set and osInfo becomes OSInfoJson(). The final null fills the marker
            // parameter.
            localConstructor.newInstance(
                osInfo,
                appInfo,
                fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
                lastSeenPrivacyPolicyId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: com.daldedex.novid.api.data.UpdateUserRequestJson?) {
        // Throws IllegalArgumentException for a null value instead of writing JSON null.
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("osInfo")
        osInfoAdapter.toJson(writer, value_.osInfo)
        writer.name("appInfo")
        appInfoAdapter.toJson(writer, value_.appInfo)
        writer.name("fcmToken")
        fcmTokenAdapter.toJson(writer, value_.fcmToken)
        writer.name("lastSeenPrivacyPolicyId")
        lastSeenPrivacyPolicyIdAdapter.toJson(writer, value_.lastSeenPrivacyPolicyId)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("UpdateUserRequestJson").append(')') }
}
