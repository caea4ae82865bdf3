/*
 * Holds a timestamp and nested integer lists, compared by value; hash is timestamp's times 31 plus
 * data's.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class FrameJson(
    val timeStamp: OffsetDateTime,
    val data: List<List<Int>>
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is FrameJson) return false
        // OffsetDateTime equality includes the offset, so one instant at two offsets differs.
        if (timeStamp != other.timeStamp) return false
        if (data != other.data) return false
        return true
    }
    override fun hashCode(): Int {
        var result = timeStamp.hashCode()
        result *= 31
        result += data.hashCode()
        return result
    }
}
