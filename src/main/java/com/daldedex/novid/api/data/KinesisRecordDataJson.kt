/*
 * Wraps one payload with a partition key that defaults to a random UUID string.
 */
package com.daldedex.novid.api.data

import java.util.UUID

data class KinesisRecordDataJson<T : Any>(
    val data: T,
    val partitionKey: String = UUID.randomUUID().toString(),
)
