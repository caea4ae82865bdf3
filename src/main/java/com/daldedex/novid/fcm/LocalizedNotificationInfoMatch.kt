package com.daldedex.novid.fcm

import androidx.core.os.LocaleListCompat

/**
 * The entry whose locale comes first in the given list of preferred locales; the first entry when
 * none of them matches, and null for an empty list.
 */
fun List<LocalizedNotificationInfoJson>.matchLocales(locales: LocaleListCompat): LocalizedNotificationInfoJson? {
    if (isEmpty()) return null
    // getFirstMatch gives the preferred locale that fits the entries best (e.g. en-US for an "en"
    // entry), so an entry of its language is taken when none has that exact locale.
    val match = locales.getFirstMatch(map { it.locale }.toTypedArray()) ?: return first()
    return firstOrNull { it.localeInfo == match } ?: firstOrNull { it.localeInfo.language == match.language } ?: first()
}
