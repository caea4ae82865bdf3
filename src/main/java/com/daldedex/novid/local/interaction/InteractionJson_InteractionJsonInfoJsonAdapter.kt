/*
 * Reads and writes an InteractionJsonInfo as a JSON object of 24 optional, nullable keys: integer,
 * decimal and boolean values plus a free-form primary map and a nearby list of maps. Only five
 * value adapters are made. The Int, Double and Boolean adapters are each shared by every field of
 * that type, while primary and nearby get their own. fromJson records each key it sees by clearing
 * a bit in a mask, then calls the plain constructor when all 24 appeared, or otherwise the cached
 * reflective default-argument constructor; toJson writes all 24 keys in options order.
 */
package com.daldedex.novid.local.interaction

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InteractionJson_InteractionJsonInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InteractionJson.InteractionJsonInfo>() {
    /**
     * Index n in this list is branch n in fromJson, the mask bit n it clears and the constructor
     * parameter position, so all four must stay in step when a key is added, removed or moved.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("fmtVr", "isU", "rssi",
        "txPwr", "txPwrEst", "bDist", "uFqC", "uFqP", "uSig", "uBg", "uIdxCTx", "uIdxCRx",
        "uIdxPTx", "uIdxPRx", "uSmpRatC", "uSmpRatP", "uDist", "wifiCenterFreq0",
        "wifiCenterFreq1", "wifiChannelWidth", "wifiFrequency", "iOSBg", "primary", "nearby")

    /**
     * javaObjectType gives the boxed Integer adapter, so a JSON null yields null instead of
     * failing; this one adapter also reads and writes every other Int field.
     */
    private val fmtVrAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "fmtVr")

    /**
     * Shared by isU and iOSBg.
     */
    private val isUAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isU")

    /**
     * Shared by every Double field: bDist, uSig, uBg and uDist.
     */
    private val bDistAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "bDist")

    /**
     * Map values go through Moshi's adapter for Any, which yields maps, lists, strings, Doubles,
     * booleans or null according to the JSON type.
     */
    private val primaryAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(),
        "primary")

    /**
     * Each element of nearby is read the same way as primary.
     */
    private val nearbyAdapter: JsonAdapter<List<Map<String, Any>>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(), "nearby")

    /**
     * Looked up on first need and reused; volatile so other threads see the stored value, and a
     * race only repeats the lookup.
     */
    @Volatile
    private var cachedConstructor: Constructor<InteractionJson.InteractionJsonInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(InteractionJson.InteractionJsonInfo)"

    override fun fromJson(reader: JsonReader): InteractionJson.InteractionJsonInfo {
        var fmtVr: Int? = null
        var isU: Boolean? = null
        var rssi: Int? = null
        var txPwr: Int? = null
        var txPwrEst: Int? = null
        var bDist: Double? = null
        var uFqC: Int? = null
        var uFqP: Int? = null
        var uSig: Double? = null
        var uBg: Double? = null
        var uIdxCTx: Int? = null
        var uIdxCRx: Int? = null
        var uIdxPTx: Int? = null
        var uIdxPRx: Int? = null
        var uSmpRatC: Int? = null
        var uSmpRatP: Int? = null
        var uDist: Double? = null
        var wifiCenterFreq0: Int? = null
        var wifiCenterFreq1: Int? = null
        var wifiChannelWidth: Int? = null
        var wifiFrequency: Int? = null
        var iOSBg: Boolean? = null

        var primary: Map<String, Any>? = null
        var nearby: List<Map<String, Any>>? = null

        // A cleared bit marks a property that was read; set bits fall back to constructor defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1, and both its name and its value are skipped, so extra
            // fields never fail parsing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    fmtVr = fmtVrAdapter.fromJson(reader)
                    // Each branch clears bit n for option n even when the value is JSON null, so
                    // an explicit null replaces the constructor default; a repeated key overwrites
                    // the earlier value.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    isU = isUAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    // rssi reuses the Int adapter; the variable assigned, not the adapter, decides
                    // the field.
                    rssi = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    txPwr = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    txPwrEst = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    bDist = bDistAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    uFqC = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    uFqP = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                8 -> {
                    uSig = bDistAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    uBg = bDistAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> {
                    uIdxCTx = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }
                11 -> {
                    uIdxCRx = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }
                12 -> {
                    uIdxPTx = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }
                13 -> {
                    uIdxPRx = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }
                14 -> {
                    uSmpRatC = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }
                15 -> {
                    uSmpRatP = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
                16 -> {
                    uDist = bDistAdapter.fromJson(reader)
                    mask = mask and 0xfffeffff.toInt()
                }
                17 -> {
                    wifiCenterFreq0 = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffdffff.toInt()
                }
                18 -> {
                    wifiCenterFreq1 = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfffbffff.toInt()
                }
                19 -> {
                    wifiChannelWidth = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xfff7ffff.toInt()
                }
                20 -> {
                    wifiFrequency = fmtVrAdapter.fromJson(reader)
                    mask = mask and 0xffefffff.toInt()
                }
                21 -> {
                    iOSBg = isUAdapter.fromJson(reader)
                    mask = mask and 0xffdfffff.toInt()
                }
                22-> {
                    primary = primaryAdapter.fromJson(reader)
                    // 0xffbfffff is -1 with only bit 22 (0x00400000) off.
                    mask = mask and 0xffbfffff.toInt()
                }
                23-> {
                    nearby = nearbyAdapter.fromJson(reader)
                    mask = mask and 0xff7fffff.toInt()
                }
            }
        }
        reader.endObject()

        // 0xff000000 means bits 0 to 23, one per key, are all cleared, so every key was present
        // and no defaults are needed. Missing even one key, say nearby, leaves bit 23 set and mask
        // at 0xff800000, which takes the reflective path.
        return if (mask == 0xff000000.toInt()) {
            InteractionJson.InteractionJsonInfo(
                fmtVr,
                isU,
                rssi,
                txPwr,
                txPwrEst,
                bDist,
                uFqC,
                uFqP,
                uSig,
                uBg,
                uIdxCTx,
                uIdxCRx,
                uIdxPTx,
                uIdxPRx,
                uSmpRatC,
                uSmpRatP,
                uDist,
                wifiCenterFreq0,
                wifiCenterFreq1,
                wifiChannelWidth,
                wifiFrequency,
                iOSBg,

                primary,
                nearby
            )
        } else {
            // These parameter types must match the default-argument constructor exactly: 24 boxed,
            // Map or List types in declaration order, then a primitive int mask and the marker
            // type. A mismatch in order or count makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructor: Constructor<InteractionJson.InteractionJsonInfo> =
                this.cachedConstructor ?: InteractionJson.InteractionJsonInfo::class.java.getDeclaredConstructor(Int::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaObjectType, Map::class.java, List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.cachedConstructor = it
                }
             // The mask's set bits tell the constructor which parameters to replace with their
             // declared defaults; the final null fills the marker slot.
             localConstructor.newInstance(
                 fmtVr,
                 isU,
                 rssi,
                 txPwr,
                 txPwrEst,
                 bDist,
                 uFqC,
                 uFqP,
                 uSig,
                 uBg,
                 uIdxCTx,
                 uIdxCRx,
                 uIdxPTx,
                 uIdxPRx,
                 uSmpRatC,
                 uSmpRatP,
                 uDist,
                 wifiCenterFreq0,
                 wifiCenterFreq1,
                 wifiChannelWidth,
                 wifiFrequency,
                 iOSBg,
                 primary,
                 nearby,
                 Integer.valueOf(mask),
                 null
             )
        }
    }

    /**
     * Throws rather than writing JSON null for the whole object; a null field is written or left
     * out according to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: InteractionJson.InteractionJsonInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            // When serializeNulls is on or no field is null, every key is written, so reading the
            // output back takes the direct-constructor branch.
            writer.beginObject()
            writer.name("fmtVr")
            fmtVrAdapter.toJson(writer, value.fmtVr)
            writer.name("isU")
            isUAdapter.toJson(writer, value.isU)
            writer.name("rssi")
            fmtVrAdapter.toJson(writer, value.rssi)
            writer.name("txPwr")
            fmtVrAdapter.toJson(writer, value.txPwr)
            writer.name("txPwrEst")
            fmtVrAdapter.toJson(writer, value.txPwrEst)
            writer.name("bDist")
            bDistAdapter.toJson(writer, value.bDist)
            writer.name("uFqC")
            fmtVrAdapter.toJson(writer, value.uFqC)
            writer.name("uFqP")
            fmtVrAdapter.toJson(writer, value.uFqP)
            writer.name("uSig")
            bDistAdapter.toJson(writer, value.uSig)
            writer.name("uBg")
            bDistAdapter.toJson(writer, value.uBg)
            writer.name("uIdxCTx")
            fmtVrAdapter.toJson(writer, value.uIdxCTx)
            writer.name("uIdxCRx")
            fmtVrAdapter.toJson(writer, value.uIdxCRx)
            writer.name("uIdxPTx")
            fmtVrAdapter.toJson(writer, value.uIdxPTx)
            writer.name("uIdxPRx")
            fmtVrAdapter.toJson(writer, value.uIdxPRx)
            writer.name("uSmpRatC")
            fmtVrAdapter.toJson(writer, value.uSmpRatC)
            writer.name("uSmpRatP")
            fmtVrAdapter.toJson(writer, value.uSmpRatP)
            writer.name("uDist")
            bDistAdapter.toJson(writer, value.uDist)
            writer.name("wifiCenterFreq0")
            fmtVrAdapter.toJson(writer, value.wifiCenterFreq0)
            writer.name("wifiCenterFreq1")
            fmtVrAdapter.toJson(writer, value.wifiCenterFreq1)
            writer.name("wifiChannelWidth")
            fmtVrAdapter.toJson(writer, value.wifiChannelWidth)
            writer.name("wifiFrequency")
            fmtVrAdapter.toJson(writer, value.wifiFrequency)
            writer.name("iOSBg")
            isUAdapter.toJson(writer, value.iOSBg)
            writer.name("primary")
            primaryAdapter.toJson(writer, value.primary)
            writer.name("nearby")
            nearbyAdapter.toJson(writer, value.nearby)
            writer.endObject()
        }
    }
}
