/*
 * Holds the start and end times of a requested frame for JSON conversion.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonClass

import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class FrameRequestJson(
        public var start: OffsetDateTime,
        public var end: OffsetDateTime
) {}
