/*
 * Models a JSON object holding a single frames list, read and written through its Moshi adapter.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InteractionRequestJson(
        val frames: List<FrameRequestJson>
)
