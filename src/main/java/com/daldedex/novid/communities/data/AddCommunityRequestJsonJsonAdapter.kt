/*
 * Converts AddCommunityRequestJson to and from a JSON object with one key, communityId. The string
 * value goes through an adapter obtained from the given Moshi. Reading matches keys against
 * precomputed options and skips unknown keys. It fails if communityId is null or absent. Writing
 * throws on a null value rather than emitting JSON null.
 */
package com.daldedex.novid.communities.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AddCommunityRequestJsonJsonAdapter(moshi: Moshi) :
        JsonAdapter<AddCommunityRequestJson>() {
    /**
     * selectName returns 0 for communityId and -1 for any key not in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("communityId")
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "communityId")

    override fun fromJson(reader: JsonReader): AddCommunityRequestJson {
        reader.beginObject()
        var communityId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here at once, while a missing key is caught only
                    // after the object closes.
                    communityId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "communityId", "communityId", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"extra":1} skips "extra", leaves communityId null and throws
        // missingProperty.
        return AddCommunityRequestJson(
                communityId = communityId ?: throw Util.missingProperty("communityId", "communityId",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AddCommunityRequestJson?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("communityId")
        stringAdapter.toJson(writer, value.communityId)
        writer.endObject()
    }

    /**
     * The 48 only sets the builder's starting capacity.
     */
    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("AddCommunityRequestJson").append(')')
    }
}
