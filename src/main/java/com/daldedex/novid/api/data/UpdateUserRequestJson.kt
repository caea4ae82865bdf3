/*
 * Request body model: OS and app info default to fresh instances, while fcmToken is required.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateUserRequestJson(
    val osInfo: OSInfoJson = OSInfoJson(),
    val appInfo: AppInfoJson = AppInfoJson(),
    val fcmToken: String,
    val lastSeenPrivacyPolicyId: String?
)
