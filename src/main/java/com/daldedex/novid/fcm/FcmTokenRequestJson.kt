/*
 * Carries a user's FCM token for upload; os defaults to "Android".
 */
package com.daldedex.novid.fcm

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FcmTokenRequestJson(
  val userId: String,
  val token: String,
  val os: String = "Android"
)
