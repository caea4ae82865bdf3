/*
 * Converts ReportResponseErrorJson to and from JSON by matching field names against a fixed
 * options table. fromJson reads one object and tolerates unknown or missing keys, while toJson
 * always writes both fields in a fixed order, including null ones.
 */
package com.daldedex.novid.report

import app.report.popup.ReportReasonCode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ReportResponseErrorJsonJsonAdapter(moshi: Moshi) : JsonAdapter<ReportResponseErrorJson>() {
    /**
     * The order of names here sets the 0 and 1 cases in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reasonCode", "message")
    private val reasonCodeAdapter: JsonAdapter<ReportReasonCode?> = moshi.adapter(ReportReasonCode::class.java, emptySet(), "reasonCode")
    private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): ReportResponseErrorJson? {
        reader.beginObject()
        var reasonCode: ReportReasonCode? = null
        var message: String? = null
        while (reader.hasNext()) {
            // selectName returns -1 for an unknown name, which is skipped together with its value.
            // A key that appears twice keeps its last value, and a missing key leaves the field
            // null.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> reasonCode = reasonCodeAdapter.fromJson(reader)
                1 -> message = messageAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return ReportResponseErrorJson(reasonCode, message)
    }

    override fun toJson(writer: JsonWriter, value: ReportResponseErrorJson?) {
        // Only a null top-level value is rejected here; null fields are handed to the delegate
        // adapters.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reasonCode")
        reasonCodeAdapter.toJson(writer, value.reasonCode)
        writer.name("message")
        messageAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ReportResponseErrorJson)"
}
