/*
 * Moshi adapter that turns a privacy-policy JSON object into PrivacyPolicyJson and back. fromJson
 * reads keys in any order into local nullable holders, matching each name by its index in options,
 * and builds the object once the JSON object ends. A required field fails in two ways: an explicit
 * null throws while the keys are read, and an absent key throws afterwards. Optional fields stay
 * null when absent. toJson writes all twelve keys in one fixed order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PrivacyPolicyJsonJsonAdapter(
    moshi: Moshi,
) : com.squareup.moshi.JsonAdapter<PrivacyPolicyJson>() {
    /**
     * Each name's position here is the index selectName returns, so any reordering must be matched
     * by the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "header",
            "subHeader",
            "imageURL",
            "body",
            "showPrimaryButton",
            "primaryButtonUrl",
            "primaryButtonText",
            "showSecondaryButton",
            "secondaryButtonURL",
            "secondaryButtonText",
            "acknowledgeButton",
        )

    /**
     * Serves the four required string fields; the nullable adapter below serves the six optional
     * ones.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val nullableStringAdapter =
        moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "header",
        )

    /**
     * Primitive boolean, used for both show-button flags; a JSON null still reaches the elvis
     * throws in fromJson.
     */
    private val booleanAdapter =
        moshi.adapter<Boolean>(
            Boolean::class.javaPrimitiveType,
            emptySet(),
            "showPrimaryButton",
        )

    override fun fromJson(reader: JsonReader): PrivacyPolicyJson {
        reader.beginObject()

        // Every holder starts null, so the end of the method can tell a key that never appeared
        // from one that did.
        var id: String? = null
        var header: String? = null
        var subHeader: String? = null
        var imageURL: String? = null
        var body: String? = null
        var showPrimaryButton: Boolean? = null
        var primaryButtonUrl: String? = null
        var primaryButtonText: String? = null
        var showSecondaryButton: Boolean? = null
        var secondaryButtonURL: String? = null
        var secondaryButtonText: String? = null
        var acknowledgeButton: String? = null

        // If a key repeats, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 ->
                    id =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                // An optional field accepts an explicit null, which gives the same result as an
                // absent key.
                1 -> header = this.nullableStringAdapter.fromJson(reader)

                2 -> subHeader = this.nullableStringAdapter.fromJson(reader)

                3 ->
                    imageURL =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageURL", "imageURL", reader)

                4 ->
                    body =
                        this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)

                5 ->
                    showPrimaryButton =
                        this.booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("showPrimaryButton", "showPrimaryButton", reader)

                6 -> primaryButtonUrl = this.nullableStringAdapter.fromJson(reader)

                7 -> primaryButtonText = this.nullableStringAdapter.fromJson(reader)

                8 ->
                    showSecondaryButton =
                        this.booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("showSecondaryButton", "showSecondaryButton", reader)

                9 -> secondaryButtonURL = this.nullableStringAdapter.fromJson(reader)

                10 -> secondaryButtonText = this.nullableStringAdapter.fromJson(reader)

                11 ->
                    acknowledgeButton =
                        this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("acknowledgeButton", "acknowledgeButton", reader)

                -1 -> {
                    // Names not in options are skipped along with their values, so extra fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // For example, a payload without body gets through the loop but throws missingProperty
        // here, while "body": null would already have thrown unexpectedNull in the loop.
        return PrivacyPolicyJson(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            header = header,
            subHeader = subHeader,
            imageURL = imageURL ?: throw Util.missingProperty("imageURL", "imageURL", reader),
            body = body ?: throw Util.missingProperty("body", "body", reader),
            showPrimaryButton =
                showPrimaryButton ?: throw Util.missingProperty("showPrimaryButton", "showPrimaryButton", reader),
            primaryButtonUrl = primaryButtonUrl,
            primaryButtonText = primaryButtonText,
            showSecondaryButton =
                showSecondaryButton ?: throw Util.missingProperty("showSecondaryButton", "showSecondaryButton", reader),
            secondaryButtonURL = secondaryButtonURL,
            secondaryButtonText = secondaryButtonText,
            acknowledgeButton =
                acknowledgeButton ?: throw Util.missingProperty("acknowledgeButton", "acknowledgeButton", reader),
        )
    }

    /**
     * Writes keys in the same order as options, and nullable fields go through the nullable
     * adapter so a null value can be passed on.
     */
    override fun toJson(
        writer: JsonWriter,
        value: PrivacyPolicyJson?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)

        writer.name("header")
        this.nullableStringAdapter.toJson(writer, value.header)

        writer.name("subHeader")
        this.nullableStringAdapter.toJson(writer, value.subHeader)

        writer.name("imageURL")
        this.stringAdapter.toJson(writer, value.imageURL)

        writer.name("body")
        this.stringAdapter.toJson(writer, value.body)

        writer.name("showPrimaryButton")
        this.booleanAdapter.toJson(writer, value.showPrimaryButton)

        writer.name("primaryButtonUrl")
        this.nullableStringAdapter.toJson(writer, value.primaryButtonUrl)

        writer.name("primaryButtonText")
        this.nullableStringAdapter.toJson(writer, value.primaryButtonText)

        writer.name("showSecondaryButton")
        this.booleanAdapter.toJson(writer, value.showSecondaryButton)

        writer.name("secondaryButtonURL")
        this.nullableStringAdapter.toJson(writer, value.secondaryButtonURL)

        writer.name("secondaryButtonText")
        this.nullableStringAdapter.toJson(writer, value.secondaryButtonText)

        writer.name("acknowledgeButton")
        this.stringAdapter.toJson(writer, value.acknowledgeButton)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PrivacyPolicyJson)"
}
