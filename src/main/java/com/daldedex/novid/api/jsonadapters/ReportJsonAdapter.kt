/*
 * Moshi adapter between ReportJson and a JSON object that keeps symptom and recovery details
 * inside info. fromJson reads every info field whatever the report type. toJson builds info from
 * reportType alone and adds a fmtVr number that fromJson never reads back.
 */
package com.daldedex.novid.api.jsonadapters

import com.daldedex.novid.api.data.ReportJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import org.threeten.bp.OffsetDateTime

class ReportJsonAdapter {
    @FromJson fun fromJson(json: Map<String, Any?>): ReportJson {
        val reportType = json["reportType"] as? String
        val symptomatic = (json["info"] as? Map<*, *>)?.get("symptomatic") as? Boolean
        // OffsetDateTime.parse throws on text without an offset; a missing or non-string value
        // gives null instead.
        val timeAnySympStart = ((json["info"] as? Map<*, *>)?.get("timeAnySympStart") as? String)?.let { OffsetDateTime.parse(it) }
        val timeRecovered = ((json["info"] as? Map<*, *>)?.get("timeRecovered") as? String)?.let { OffsetDateTime.parse(it) }
        val confirmationCode = json["confirmationCode"] as? String
        // A hard cast, so a missing or non-boolean isDebugBuild fails the parse.
        val isDebugBuild = json["isDebugBuild"] as Boolean

        return ReportJson(
            reportType = reportType,
            symptomatic = symptomatic,
            timeAnySympStart = timeAnySympStart,
            timeRecovered = timeRecovered,
            confirmationCode = confirmationCode,
            isDebugBuild = isDebugBuild,
        )
    }

    @ToJson fun toJson(reportJson: ReportJson): Map<String, Any?> {
        // For example, a positive report gives fmtVr 2 with symptomatic and timeAnySympStart, a
        // negative report gives fmtVr 1 with timeRecovered, and any other type gives null info.
        // Dates stay OffsetDateTime objects, so Moshi needs an adapter for that type.
        val info: Map<String, Any?>? = when (reportJson.reportType) {
            "positive" -> mapOf(
                "fmtVr" to 2,
                "symptomatic" to reportJson.symptomatic,
                "timeAnySympStart" to reportJson.timeAnySympStart,
            )
            "negative" -> mapOf(
                "fmtVr" to 1,
                "timeRecovered" to reportJson.timeRecovered,
            )
            else -> null
        }

        return mapOf(
            "reportType" to reportJson.reportType,
            "confirmationCode" to reportJson.confirmationCode,
            "isDebugBuild" to reportJson.isDebugBuild,
            "info" to info,
        )
    }
}
