/*
 * Holds one locale's title and body for a push message and turns its language tag into a Locale.
 */
package com.daldedex.novid.fcm

import com.squareup.moshi.JsonClass
import timber.log.Timber
import java.util.Locale

@JsonClass(generateAdapter = true)
data class LocalizedNotificationInfoJson (
    val locale: String,
    val title: String,
    val body: String
) {
    val localeInfo: Locale get() {
        return try {
            // Any exception while building the locale falls back to Locale.ROOT.
            Locale.forLanguageTag(locale) ?: Locale.ROOT
        } catch (ex: Exception) {
            Timber.w(ex, "Unable to get locale from localized announcement notification")
            Locale.ROOT
        }
    }
}
