/*
 * Holds chart layout and frame lists; equality is reference identity, not content.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkChartResponseJson(
    val layout: List<ChartLayoutJson>,
    val frames: List<ChartFrameJson>
) {
    override fun equals(other: Any?): Boolean = this === other
}
