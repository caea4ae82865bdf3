/*
 * Describes a chart's layout from JSON: identity, texts, legend and bar ordering, and legend
 * entries; only showYou and maxHeight have defaults.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChartLayoutJson(
    val chartId: String,
    val title: String,
    val showYou: Boolean? = false,
    val isSubsets: Boolean,
    val tooltip: String,
    val emptyStateHeader: String,
    val emptyStateSubheader: String,
    val legendOrder: List<Int>,
    val barOrder: List<Int>,
    val maxHeight: Int? = null,
    val legend: List<ChartLegendJson>,
)
