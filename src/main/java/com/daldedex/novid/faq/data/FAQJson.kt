/*
 * Holds one FAQ entry as read from JSON, and FAQJsonJsonAdapter builds and writes it.
 */
package com.daldedex.novid.faq.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FAQJson(
    val question: String,
    val answer: String,
    val displayOn: String,
    val headerTitle: String,
    val sequenceNumber: Int
)
