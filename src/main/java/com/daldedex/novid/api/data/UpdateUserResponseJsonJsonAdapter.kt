/*
 * Moshi adapter for UpdateUserResponseJson in which every field is nullable. fromJson treats
 * missing keys and JSON nulls alike, leaving the field null, and never throws because a key is
 * absent. toJson writes all four fields in a fixed order and reuses one Boolean adapter for both
 * flag fields.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ソースファイルから自動生成された GeneratedJsonAdapter
 */
class UpdateUserResponseJsonJsonAdapter(moshi: Moshi) :
    JsonAdapter<UpdateUserResponseJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("showLink", "link",
        "standbyFunctionEnabled", "privacyPolicy")

    /**
     * javaObjectType gives the boxed Boolean type, so the adapter can yield null; this one
     * instance serves both showLink and standbyFunctionEnabled.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "showLink")

    private val nullableRemoteLinkJsonAdapter: JsonAdapter<RemoteLinkJson?> =
        moshi.adapter<RemoteLinkJson?>(RemoteLinkJson::class.java, emptySet(), "link")

    private val nullablePrivacyPolicyJsonAdapter: JsonAdapter<PrivacyPolicyJson?> =
        moshi.adapter<PrivacyPolicyJson?>(PrivacyPolicyJson::class.java, emptySet(),
            "privacyPolicy")

    override fun fromJson(reader: JsonReader): UpdateUserResponseJson {
        var showLink: Boolean? = null
        var link: RemoteLinkJson? = null
        var standbyFunctionEnabled: Boolean? = null
        var privacyPolicy: PrivacyPolicyJson? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the options order; -1 means a name that is not in the list.
            when (reader.selectName(options)) {
                0 -> showLink = nullableBooleanAdapter.fromJson(reader)
                1 -> link = nullableRemoteLinkJsonAdapter.fromJson(reader)
                2 -> standbyFunctionEnabled = nullableBooleanAdapter.fromJson(reader)
                3 -> privacyPolicy = nullablePrivacyPolicyJsonAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value leaves the reader at the next key, so
                    // unknown server fields are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No presence checks are needed: an object like {"showLink":true} yields showLink true and
        // null for the other three fields.
        return UpdateUserResponseJson(
            showLink = showLink,
            link = link,
            standbyFunctionEnabled = standbyFunctionEnabled,
            privacyPolicy = privacyPolicy
        )
    }

    override fun toJson(writer: JsonWriter, value_: UpdateUserResponseJson?) {
        // Throws IllegalArgumentException when given null instead of writing JSON null.
        requireNotNull(value_) {
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        }
        writer.beginObject()
        writer.name("showLink")
        nullableBooleanAdapter.toJson(writer, value_.showLink)
        writer.name("link")
        nullableRemoteLinkJsonAdapter.toJson(writer, value_.link)
        writer.name("standbyFunctionEnabled")
        nullableBooleanAdapter.toJson(writer, value_.standbyFunctionEnabled)
        writer.name("privacyPolicy")
        nullablePrivacyPolicyJsonAdapter.toJson(writer, value_.privacyPolicy)
        writer.endObject()
    }

    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("UpdateUserResponseJson").append(')') }
}
