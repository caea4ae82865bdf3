/*
 * Converts CommunityAnnouncementJson to and from JSON with Moshi. fromJson walks the object's keys
 * once, matches each name against options, and passes the value to the string or OffsetDateTime
 * adapter. It builds the data class only after endObject. Unknown keys are skipped, so extra
 * fields in the payload don't stop parsing. toJson writes the four fields back in a fixed order.
 */
package com.daldedex.novid.communities.data.values

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime
import java.util.Objects

internal class CommunityAnnouncementJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityAnnouncementJson>() {
    /**
     * The order here fixes the indices that selectName returns (0 id, 1 title, 2 date, 3
     * description), so reordering it changes which branch handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "date", "description")
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "id")
    private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "title")
    private val dateAdapter: JsonAdapter<OffsetDateTime?> = moshi.adapter(OffsetDateTime::class.java,
            kotlin.collections.emptySet(), "date")

    override fun fromJson(reader: JsonReader): CommunityAnnouncementJson {
        var id: String? = null
        var title: String? = null
        var date: OffsetDateTime? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id throws at once; an id that never appears is caught
                // only after the loop, by missingProperty.
                0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = titleAdapter.fromJson(reader)
                2 -> date = dateAdapter.fromJson(reader)
                // Description is read through titleAdapter, since both fields are nullable
                // strings.
                3 -> description = titleAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Title, date and description stay null when absent or null; only id must have been set by
        // this point.
        return CommunityAnnouncementJson(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title,
                date = date,
                description = description)
    }

    override fun toJson(writer: JsonWriter, value_: CommunityAnnouncementJson?) {
        // A null value is rejected here, so callers writing nullable announcements must wrap the
        // adapter in nullSafe().
        val value_ = Objects.requireNonNull<CommunityAnnouncementJson>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        idAdapter.toJson(writer, value_.id)
        writer.name("title")
        titleAdapter.toJson(writer, value_.title)
        writer.name("date")
        dateAdapter.toJson(writer, value_.date)
        writer.name("description")
        // All four names are written every time; whether null fields appear as null or are dropped
        // depends on the writer's serializeNulls setting.
        titleAdapter.toJson(writer, value_.description)
        writer.endObject()
    }

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(CommunityAnnouncementJson)"
}
