/*
 * Holds one detected interaction as a Moshi-serializable record: time, interval, optional detector
 * id, distance and an optional block of signal details. The accessors read through the nullable
 * info block and fall back to defaults, so callers get values even when info or one of its fields
 * is absent.
 */
package com.daldedex.novid.local.interaction

import app.sync.json.MoshiProvider
import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

/**
 * When JSON omits info, the generated adapter uses the default empty InteractionJsonInfo, so info
 * is null only when it is written as explicit null.
 */
@JsonClass(generateAdapter = true)
data class InteractionJson (
    val time: OffsetDateTime,
    val intvl: Int,
    val detId: String? = null,
    val dist: Double,
    val info: InteractionJsonInfo? = InteractionJsonInfo(),
)
{
    fun detectTime(): OffsetDateTime = time

    /**
     * A missing info or fmtVr reads as 0.
     */
    fun fmtVr() : Int = info?.fmtVr ?: 0

    // Interval capped at 899
    fun intvl() : Int = if (intvl > 899) 899 else intvl

    // Format versions 1 and 2 are protocol records
    val isProtocol : Boolean
        get() = info?.fmtVr == 1 || info?.fmtVr == 2

    // -127 when no RSSI is known
    fun rssi() : Int = info?.rssi ?: -127

    /**
     * Writes the raw intvl field, not the capped value.
     */
    fun toJson () : String =
       MoshiProvider.moshi.adapter(InteractionJson::class.java).toJson(this)

    /**
     * Every field is nullable with a null default, so partial objects still decode.
     */
    @JsonClass(generateAdapter = true)
    data class InteractionJsonInfo (
        val fmtVr: Int? = null,
        val isU: Boolean? = null,
        val rssi: Int? = null,
        val txPwr: Int? = null,
        val txPwrEst: Int? = null,
        val bDist: Double? = null,
       val uFqC: Int? = null,
       val uFqP: Int? = null,
       val uSig: Double? = null,
       val uBg: Double? = null,
       val uIdxCTx: Int? = null,
        val uIdxCRx: Int? = null,
        val uIdxPTx: Int? = null,
        val uIdxPRx: Int? = null,
        val uSmpRatC: Int? = null,
        val uSmpRatP: Int? = null,
        val uDist: Double? = null,
        val wifiCenterFreq0: Int? = null,
        val wifiCenterFreq1: Int? = null,
        val wifiChannelWidth: Int? = null,
        val wifiFrequency: Int? = null,
        val iOSBg: Boolean? = null,
        val primary: Map<String, Any>? = null,
        val nearby: List<Map<String, Any>>? = null,
    )
}
