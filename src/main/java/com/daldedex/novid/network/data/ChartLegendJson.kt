/*
 * Holds one chart legend entry; the annotation asks Moshi for a generated adapter.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChartLegendJson(
        val dataIndex: Int,
        val darkModeColor: String,
        val lightModeColor: String,
        val label: String,
        val tooltip: String
)
