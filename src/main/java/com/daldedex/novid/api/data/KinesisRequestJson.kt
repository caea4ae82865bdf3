/*
 * Groups records of payload type T under a stream name.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KinesisRequestJson<T : Any>(
    val Records: List<KinesisRecordDataJson<T>>,
    val StreamName: String,
)
