/*
 * Holds one chart frame from JSON: a timestamp plus rows of integers.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonClass
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class ChartFrameJson(
    val time: OffsetDateTime,
    val data: List<List<Int>>,
)
