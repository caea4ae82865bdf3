/*
 * Converts StatusLogItemJson to and from a JSON object with Moshi, using three delegate adapters
 * built once from the Moshi passed to the constructor and reused on every call. fromJson accepts
 * names in any order and matches each one to an index in options. It collects values in local
 * holders, skips unknown names, and builds the item only after the object is closed. It raises for
 * any required field that is null or absent, while label and verificationAuthority may be missing
 * or null. toJson writes the nine names in one fixed order.
 */
package com.daldedex.novid.status.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime

class StatusLogItemJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StatusLogItemJson>() {
    /**
     * The order of these names fixes the index that selectName returns, so 0 is reportType and 8
     * is dotColorDark; reordering this list means renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reportType",
            "retrievalCode", "receivedISO", "title", "label", "description",
            "verificationAuthority", "dotColorLight", "dotColorDark")

    /**
     * The non-null String adapter is shared by the seven required string fields; the "reportType"
     * argument is only the field name Moshi uses in messages about this lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "reportType")

    /**
     * receivedISO is parsed and written through whatever OffsetDateTime adapter the Moshi instance
     * supplies.
     */
    private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
            moshi.adapter(OffsetDateTime::class.java, emptySet(), "receivedISO")

    /**
     * This is the same String lookup typed as nullable, used only for label and
     * verificationAuthority, so a JSON null there is kept instead of raising.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "label")

    override fun fromJson(reader: JsonReader): StatusLogItemJson? {
        // Every holder starts null so that an absent key can be detected after the loop; for the
        // two optional fields, a missing key and an explicit null both end as null.
        var reportType: String? = null
        var retrievalCode: String? = null
        var receivedISO: OffsetDateTime? = null
        var title: String? = null
        var label: String? = null
        var description: String? = null
        var verificationAuthority: String? = null
        var dotColorLight: String? = null
        var dotColorDark: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the position in options, or -1 for any name not listed; if a key
            // repeats, each branch simply overwrites the holder, so the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field fails at once, naming the field
                    // and the reader path, rather than waiting for the missing-property check
                    // below.
                    reportType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reportType",
                            "reportType", reader)
                }
                1 -> {
                    retrievalCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("retrievalCode",
                            "retrievalCode", reader)
                }
                2 -> {
                    receivedISO = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receivedISO",
                            "receivedISO", reader)
                }
                3 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                            "title", reader)
                }
                4 -> {
                    label = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                            "description", reader)
                }
                6 -> {
                    verificationAuthority = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    dotColorLight = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dotColorLight",
                            "dotColorLight", reader)
                }
                8 -> {
                    dotColorDark = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dotColorDark",
                            "dotColorDark", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole unknown value, including nested arrays or
                    // objects, so the next hasNext and selectName start on a name again.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any required holder still null here was never present in the object. The checks run in
        // argument order, so {"reportType":"a"} fails on retrievalCode first.
        return StatusLogItemJson(
                reportType = reportType ?: throw Util.missingProperty("reportType", "reportType", reader),
                retrievalCode = retrievalCode ?: throw Util.missingProperty("retrievalCode", "retrievalCode",
                        reader),
                receivedISO = receivedISO ?: throw Util.missingProperty("receivedISO", "receivedISO", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                label = label,
                description = description ?: throw Util.missingProperty("description", "description", reader),
                verificationAuthority = verificationAuthority,
                dotColorLight = dotColorLight ?: throw Util.missingProperty("dotColorLight", "dotColorLight", reader),
                dotColorDark = dotColorDark ?: throw Util.missingProperty("dotColorDark", "dotColorDark", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StatusLogItemJson?) {
        if (value == null) {
            // A top-level null cannot be written by this adapter; the nullSafe wrapper writes JSON
            // null instead of reaching this method.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reportType")
        stringAdapter.toJson(writer, value.reportType)
        writer.name("retrievalCode")
        stringAdapter.toJson(writer, value.retrievalCode)
        writer.name("receivedISO")
        offsetDateTimeAdapter.toJson(writer, value.receivedISO)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("label")
        // label and verificationAuthority go through the nullable adapter, so a null value is
        // written as a JSON null for that name.
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("verificationAuthority")
        nullableStringAdapter.toJson(writer, value.verificationAuthority)
        writer.name("dotColorLight")
        stringAdapter.toJson(writer, value.dotColorLight)
        writer.name("dotColorDark")
        stringAdapter.toJson(writer, value.dotColorDark)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 17 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StatusLogItemJson").append(')')
    }
}
