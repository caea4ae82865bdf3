/*
 * Pairs a user id with a list of interactions, and Moshi generates its adapter.
 */
package com.daldedex.novid.api.data

import com.daldedex.novid.local.interaction.InteractionJson
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InteractionServerJson(
    val userId: String,
    val data: List<InteractionJson>,
)
