/*
 * Moshi adapter that writes OffsetDateTime as ISO text with an offset, such as
 * 2021-03-04T10:15:30+01:00, and parses it back; text that lacks the offset makes parsing throw.
 */
package com.daldedex.novid.api.jsonadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class OffsetDateTimeAdapter {
    companion object {
        private val OFFSETDATETIME_FORMATTER: DateTimeFormatter by lazy { DateTimeFormatter.ISO_OFFSET_DATE_TIME }
    }

    @FromJson fun fromJson(value: String): OffsetDateTime = OFFSETDATETIME_FORMATTER.parse(value, OffsetDateTime.FROM)
    @ToJson fun toJson(value: OffsetDateTime): String = OFFSETDATETIME_FORMATTER.format(value)
}
