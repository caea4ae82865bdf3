/*
 * Moshi adapter that writes LocalDateTime as ISO local date-time text with no offset, such as
 * 2021-03-04T10:15:30, and parses it back with one lazily built formatter.
 */
package com.daldedex.novid.api.jsonadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class LocalDateTimeAdapter {
    companion object {
        private val LOCALDATE_FORMATTER: DateTimeFormatter by lazy { DateTimeFormatter.ISO_LOCAL_DATE_TIME }
    }

    @FromJson fun fromJson(value: String): LocalDateTime = LOCALDATE_FORMATTER.parse(value, LocalDateTime.FROM)
    @ToJson fun toJson(value: LocalDateTime): String = LOCALDATE_FORMATTER.format(value)
}
