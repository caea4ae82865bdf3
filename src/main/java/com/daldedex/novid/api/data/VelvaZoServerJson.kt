package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

/**
 * Only userId and isDebugBuild are required; time and velvaZo may be absent or null.
 */
@JsonClass(generateAdapter = true)
data class VelvaZoServerJson(
    val userId: String,
    val time: String?,
    val velvaZo: String?,
    val isDebugBuild: Boolean,
)
