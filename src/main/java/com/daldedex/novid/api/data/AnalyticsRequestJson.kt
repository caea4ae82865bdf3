/*
 * Wraps a batch of analytics events under a single data key.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AnalyticsRequestJson(
    val data: List<AnalyticsJson>,
)
