/*
 * Converts between JSON objects and CommunityJson values with Moshi. Reading walks the object key
 * by key, matches each name against a fixed option list and hands the value to a delegate adapter
 * built once from the supplied Moshi instance. It then builds the result with the plain
 * constructor, or, when any of the four guideline keys was absent, with a defaults constructor
 * found by reflection and cached in a shared field. Writing emits the same fourteen keys, in the
 * same order, through the same delegates.
 */
package com.daldedex.novid.communities.data

import com.daldedex.novid.communities.data.values.CommunityAnnouncementJson
import com.daldedex.novid.communities.data.values.CommunityLinkJson
import com.daldedex.novid.communities.data.values.CommunitySurveyJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.OffsetDateTime
import java.lang.reflect.Constructor

class CommunityJsonJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityJson>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order: inserting or reordering a name shifts every case after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("communityId",
            "communityName", "count", "dateJoined", "description", "fcmTopic", "logo",
            "announcements", "surveys", "links", "verifiedExposureGuideline",
            "unverifiedExposureGuideline", "verifiedReportGuideline", "unverifiedReportGuideline")

    /**
     * Serves both communityId and communityName. A JSON null still comes back as null, so non-null
     * is enforced by the throw at each call site rather than by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "communityId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "count")

    private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> =
            moshi.adapter(OffsetDateTime::class.java, emptySet(), "dateJoined")

    /**
     * Looked up the same way as stringAdapter but typed nullable, because the optional fields keep
     * whatever null it returns.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "description")

    private val announcementsAdapter: JsonAdapter<List<CommunityAnnouncementJson>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            CommunityAnnouncementJson::class.java), emptySet(), "announcements")

    private val surveysAdapter: JsonAdapter<List<CommunitySurveyJson>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    CommunitySurveyJson::class.java), emptySet(), "surveys")

    private val linksAdapter: JsonAdapter<List<CommunityLinkJson>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    CommunityLinkJson::class.java), emptySet(), "links")

    /**
     * Holds the defaults constructor after its first reflective lookup so later reads skip
     * getDeclaredConstructor. Volatile makes the stored reference visible across threads; two
     * threads that both find it null each do the lookup and then store it.
     */
    @Volatile
    private var constructorRef: Constructor<CommunityJson>? = null

    override fun fromJson(reader: JsonReader): CommunityJson = reader.run {
        var communityId: String? = null
        var communityName: String? = null
        var count: Int? = null
        var dateJoined: OffsetDateTime? = null
        var description: String? = null
        var fcmTopic: String? = null
        var logo: String? = null
        var announcements: List<CommunityAnnouncementJson>? = null
        var surveys: List<CommunitySurveyJson>? = null
        var links: List<CommunityLinkJson>? = null
        var verifiedExposureGuideline: String? = null
        var unverifiedExposureGuideline: String? = null
        var verifiedReportGuideline: String? = null
        var unverifiedReportGuideline: String? = null
        // Starts with every bit set. Bits 10 to 13 match constructor parameters 10 to 13, and a
        // set bit tells the defaults constructor to use that parameter's default value.
        var mask0 = -1
        beginObject()
        while (hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (selectName(options)) {
                -1 -> {
                    // When no name matches, selectName leaves the name unread, so both the name
                    // and its value must be skipped. This drops unknown keys silently.
                    skipName()
                    skipValue()
                }
                0 -> {
                    // A present but null communityId fails here with unexpectedNull. An absent one
                    // is only caught after the loop, with missingProperty.
                    communityId = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "communityId", "communityId", this)
                }
                1 -> {
                    communityName = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "communityName", "communityName", this)
                }
                2 -> {
                    count = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("count",
                            "count", this)
                }
                3 -> {
                    dateJoined = offsetDateTimeAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "dateJoined", "dateJoined", this)
                }
                4 -> {
                    // For fields 4 to 9, an absent key and an explicit null both end as null, and
                    // neither touches the mask.
                    description = nullableStringAdapter.fromJson(this)
                }
                5 -> {
                    fcmTopic = nullableStringAdapter.fromJson(this)
                }
                6 -> {
                    logo = nullableStringAdapter.fromJson(this)
                }
                7 -> {
                    announcements = announcementsAdapter.fromJson(this)
                }
                8 -> {
                    surveys = surveysAdapter.fromJson(this)
                }
                9 -> {
                    links = linksAdapter.fromJson(this)
                }
                10 -> {
                    verifiedExposureGuideline = nullableStringAdapter.fromJson(this)
                    // The bit is cleared even when the value read is null. An explicit
                    // "verifiedExposureGuideline": null therefore passes null to the constructor,
                    // while an absent key lets the constructor's default apply.
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    unverifiedExposureGuideline = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    verifiedReportGuideline = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    unverifiedReportGuideline = nullableStringAdapter.fromJson(this)
                    mask0 = mask0 and 0x2000.inv()
                }
            }
        }
        endObject()
        // Equality holds only when bits 10 to 13 are all cleared, that is, when all four guideline
        // keys were present. Example: if only verifiedExposureGuideline was seen, mask0 is
        // 0xfffffbff, which does not match, so the reflective branch runs with bits 11 to 13 still
        // set.
        return@run if (mask0 == 0xffffc3ff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CommunityJson(
                    communityId = communityId ?: throw Util.missingProperty("communityId",
                            "communityId", this),
                    communityName = communityName ?: throw Util.missingProperty("communityName",
                            "communityName", this),
                    count = count ?: throw Util.missingProperty("count", "count", this),
                    dateJoined = dateJoined ?: throw Util.missingProperty("dateJoined",
                            "dateJoined", this),
                    description = description,
                    fcmTopic = fcmTopic,
                    logo = logo,
                    announcements = announcements,
                    surveys = surveys,
                    links = links,
                    verifiedExposureGuideline = verifiedExposureGuideline,
                    unverifiedExposureGuideline = unverifiedExposureGuideline,
                    verifiedReportGuideline = verifiedReportGuideline,
                    unverifiedReportGuideline = unverifiedReportGuideline
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily looked up)
            @Suppress("UNCHECKED_CAST")
            (constructorRef ?:
            CommunityJson::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, OffsetDateTime::class.java, String::class.java,
                    String::class.java, String::class.java, List::class.java, List::class.java,
                    List::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { constructorRef = it }).newInstance(
                    communityId ?: throw Util.missingProperty("communityId", "communityId", this),
                    communityName ?: throw Util.missingProperty("communityName", "communityName",
                            this),
                    count ?: throw Util.missingProperty("count", "count", this),
                    dateJoined ?: throw Util.missingProperty("dateJoined", "dateJoined", this),
                    description,
                    fcmTopic,
                    logo,
                    announcements,
                    surveys,
                    links,
                    verifiedExposureGuideline,
                    unverifiedExposureGuideline,
                    verifiedReportGuideline,
                    unverifiedReportGuideline,
                    mask0,
                    null
            )
        }
    }

    /**
     * Every key is written for every value, including null fields. Whether a null is actually
     * emitted is left to the writer's own null handling.
     */
    override fun toJson(writer: JsonWriter, value: CommunityJson?): Unit = writer.run {
        // This adapter never writes a top-level null. Callers that need that must wrap it with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }

        beginObject()
        name("communityId")
        stringAdapter.toJson(writer, value.communityId)

        name("communityName")
        stringAdapter.toJson(writer, value.communityName)

        name("count")
        intAdapter.toJson(writer, value.count)

        name("dateJoined")
        offsetDateTimeAdapter.toJson(writer, value.dateJoined)

        name("description")
        nullableStringAdapter.toJson(writer, value.description)

        name("fcmTopic")
        nullableStringAdapter.toJson(writer, value.fcmTopic)

        name("logo")
        nullableStringAdapter.toJson(writer, value.logo)

        name("announcements")
        announcementsAdapter.toJson(writer, value.announcements)

        name("surveys")
        surveysAdapter.toJson(writer, value.surveys)

        name("links")
        linksAdapter.toJson(writer, value.links)

        name("verifiedExposureGuideline")
        nullableStringAdapter.toJson(writer, value.verifiedExposureGuideline)

        name("unverifiedExposureGuideline")
        nullableStringAdapter.toJson(writer, value.unverifiedExposureGuideline)

        name("verifiedReportGuideline")
        nullableStringAdapter.toJson(writer, value.verifiedReportGuideline)

        name("unverifiedReportGuideline")
        nullableStringAdapter.toJson(writer, value.unverifiedReportGuideline)

        endObject()
    }

    /**
     * Returns a fixed label naming the target type, so printing the adapter shows which class it
     * handles.
     */
    override fun toString(): String = "GeneratedJsonAdapter(CommunityJson)"
}
