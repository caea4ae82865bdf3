/*
 * Pairs chart parameters with a list of frames; equality and hash compare both by value, the hash
 * being params' hash times 31 plus the frames' hash.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChartInfoJson(
    val params: ParamsJson,
    val frames: List<FrameJson>
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ChartInfoJson) return false
        return params == other.params && frames == other.frames
    }
    override fun hashCode(): Int {
        var result = params.hashCode()
        result *= 31
        result += frames.hashCode()
        return result
    }
}
