/*
 * Moshi adapter for UserAgreementRequestJson, whose two fields are both required. fromJson
 * collects them into nullable locals and checks presence only after the object ends, so key order
 * does not matter. toJson writes agreementId and then agreed.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ソースファイルから自動生成された GeneratedJsonAdapter
 */
class UserAgreementRequestJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<com.daldedex.novid.api.data.UserAgreementRequestJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("agreementId",
        "agreed")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "agreementId")

    /**
     * Kotlin's Boolean::class.java resolves to the primitive boolean class, unlike the
     * javaObjectType used for nullable flags in the response adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "agreed")

    override fun fromJson(reader: JsonReader): com.daldedex.novid.api.data.UserAgreementRequestJson {
        var agreementId: String? = null
        var agreed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails at once with unexpectedNull; a duplicate key simply replaces
                // the earlier value.
                0 -> agreementId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreementId",
                    "agreementId", reader)
                1 -> agreed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreed",
                    "agreed", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key throws missingProperty here: {"agreed":true} alone fails on agreementId,
        // because it is checked before agreed.
        return UserAgreementRequestJson(
            agreementId = agreementId ?: throw Util.missingProperty("agreementId", "agreementId", reader),
            agreed = agreed ?: throw Util.missingProperty("agreed", "agreed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: com.daldedex.novid.api.data.UserAgreementRequestJson?) {
        // Throws IllegalArgumentException for a null value rather than writing JSON null.
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("agreementId")
        stringAdapter.toJson(writer, value_.agreementId)
        writer.name("agreed")
        booleanAdapter.toJson(writer, value_.agreed)
        writer.endObject()
    }

    /**
     * The capacity passed to buildString is only an initial size hint for the builder.
     */
    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("UserAgreementRequestJson").append(')') }
}
