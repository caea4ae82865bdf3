/*
 * Request model pairing an agreement id with the user's choice.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAgreementRequestJson(
    val agreementId: String,
    val agreed: Boolean
)
