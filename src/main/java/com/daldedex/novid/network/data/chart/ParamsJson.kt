/*
 * Holds five numeric chart parameters with value equality and a matching hash.
 */
package com.daldedex.novid.network.data.chart

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParamsJson(
    val windowDays: Int,
    val distMeters: Double,
    val durationSec: Int,
    val contagiousStartDays: Int,
    val contagiousEndDays: Int
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ParamsJson) return false
        if (windowDays != other.windowDays) return false
        // compareTo makes NaN equal NaN and 0.0 differ from -0.0, consistent with Double.hashCode
        // below.
        if (distMeters.compareTo(other.distMeters) != 0) return false
        if (durationSec != other.durationSec) return false
        if (contagiousStartDays != other.contagiousStartDays) return false
        return contagiousEndDays == other.contagiousEndDays
    }
    override fun hashCode(): Int {
        // Folds fields in declaration order, multiplying the running value by 31 before each
        // addition; Int overflow simply wraps.
        var result = windowDays
        result *= 31
        result += distMeters.hashCode()
        result *= 31
        result += durationSec
        result *= 31
        result += contagiousStartDays
        result *= 31
        result += contagiousEndDays
        return result
    }
}
