/*
 * Response model; all four fields are nullable, so any of them may be absent.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateUserResponseJson(
    val showLink: Boolean?,
    val link: RemoteLinkJson?,
    val standbyFunctionEnabled: Boolean?,
    val privacyPolicy: PrivacyPolicyJson?
)
