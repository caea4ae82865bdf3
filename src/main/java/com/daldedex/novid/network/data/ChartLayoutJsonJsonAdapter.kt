/*
 * Converts JSON objects to and from ChartLayoutJson with Moshi. fromJson matches each key to an
 * index through options, reads the value with one of the per-type adapters built from the Moshi
 * instance in the constructor, and keeps it in a nullable local until the object closes. Required
 * properties fail on an explicit null or when absent. showYou and maxHeight may be absent, and a
 * bit mask records which ones were seen so that the constructor's defaults fill in the rest.
 * toJson writes all eleven properties in a fixed order, and the only shared mutable state is a
 * cached reflective constructor.
 */
package com.daldedex.novid.network.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChartLayoutJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChartLayoutJson>() {
    /**
     * The position of each name is the index that selectName returns, so the when branches and
     * mask bits 2 and 9 in fromJson depend on this order; a name not in the list gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chartId",
            "title", "showYou", "isSubsets", "tooltip", "emptyStateHeader", "emptyStateSubheader",
            "legendOrder", "barOrder", "maxHeight", "legend")

    /**
     * Shared by chartId, title, tooltip and both empty-state texts; each caller turns a null
     * result into an unexpectedNull error itself.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "chartId")

    /**
     * The boxed type lets showYou hold null, and its result is stored without a null check.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "showYou")

    /**
     * Uses the primitive type for isSubsets, but fromJson still checks its result for null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isSubsets")

    /**
     * Shared by legendOrder and barOrder; the elements are boxed Integers because the list is
     * generic.
     */
    private val listIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "legendOrder")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "maxHeight")

    private val legendListAdapter: JsonAdapter<List<ChartLegendJson>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ChartLegendJson::class.java), emptySet(), "legend")

    @Volatile
    private var constructorRef: Constructor<ChartLayoutJson>? = null

    override fun fromJson(reader: JsonReader): ChartLayoutJson {
        reader.beginObject()
        // Bits stay set for properties that were absent and take their defaults.
        var mask0 = -1
        // null means "not seen yet", so for a required property a null after the loop means the
        // key was absent.
        var chartId: String? = null
        var title: String? = null
        var showYou: Boolean? = null
        var isSubsets: Boolean? = null
        var tooltip: String? = null
        var emptyStateHeader: String? = null
        var emptyStateSubheader: String? = null
        var legendOrder: List<Int>? = null
        var barOrder: List<Int>? = null
        var maxHeight: Int? = null
        var legend: List<ChartLegendJson>? = null
        // A duplicate key is read again and overwrites the earlier value, so the last one wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required property fails here with unexpectedNull,
                // which is a different error from the missingProperty raised after the loop.
                0 -> chartId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chartId",
                    "chartId", reader)
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                2 -> {
                    showYou = nullableBooleanAdapter.fromJson(reader)
                    // Bit 2 is cleared even when the value is null, so an explicit null replaces
                    // the default while an absent key keeps it.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> isSubsets = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isSubsets",
            "isSubsets", reader)
                4 -> tooltip = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tooltip",
            "tooltip", reader)
                5 -> emptyStateHeader = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("emptyStateHeader", "emptyStateHeader", reader)
                6 -> emptyStateSubheader = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("emptyStateSubheader", "emptyStateSubheader", reader)
                7 -> legendOrder = listIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("legendOrder",
            "legendOrder", reader)
                8 -> barOrder = listIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("barOrder",
            "barOrder", reader)
                9 -> {
                    maxHeight = nullableIntAdapter.fromJson(reader)
                    // Bit 9 plays the same role for maxHeight that bit 2 plays for showYou.
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> legend = legendListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("legend",
            "legend", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bit 2 (4) and bit 9 (512) cleared is -1 - 4 - 512 = -517, so this branch runs
        // only when both optional keys were present and no reflection is needed.
        if (mask0 == -517) {
            // Every required local is checked again here, and one still null names its property in
            // missingProperty.
            return ChartLayoutJson(
                    chartId = chartId ?: throw Util.missingProperty("chartId", "chartId", reader),
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    showYou = showYou,
                    isSubsets = isSubsets ?: throw Util.missingProperty("isSubsets", "isSubsets", reader),
                    tooltip = tooltip ?: throw Util.missingProperty("tooltip", "tooltip", reader),
                    emptyStateHeader = emptyStateHeader ?: throw Util.missingProperty("emptyStateHeader",
                "emptyStateHeader", reader),
                    emptyStateSubheader = emptyStateSubheader ?: throw
                Util.missingProperty("emptyStateSubheader", "emptyStateSubheader", reader),
                    legendOrder = legendOrder ?: throw Util.missingProperty("legendOrder",
                "legendOrder", reader),
                    barOrder = barOrder ?: throw Util.missingProperty("barOrder", "barOrder",
                reader),
                    maxHeight = maxHeight,
                    legend = legend ?: throw Util.missingProperty("legend", "legend", reader)
            )
        } else {
            // Some defaulted properties were absent: use the synthetic defaults constructor with the mask.
            val localConstructor: Constructor<ChartLayoutJson> = this.constructorRef
                    ?: ChartLayoutJson::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, List::class.java,
                    List::class.java, Int::class.javaObjectType, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Caching the constructor means the reflective lookup runs only on the
                        // first call that needs defaults.
                        this.constructorRef = it
                    }
            // Arguments follow the constructor's parameter order, with the mask and a null marker
            // at the end. For example, if showYou is absent and maxHeight is present, mask0 is -1
            // with bit 9 cleared, -513, so bit 2 stays set and the constructor's default for
            // showYou replaces the null passed here.
            return localConstructor.newInstance(
                    chartId ?: throw Util.missingProperty("chartId", "chartId", reader),
                    title ?: throw Util.missingProperty("title", "title", reader),
                    showYou,
                    isSubsets ?: throw Util.missingProperty("isSubsets", "isSubsets", reader),
                    tooltip ?: throw Util.missingProperty("tooltip", "tooltip", reader),
                    emptyStateHeader ?: throw Util.missingProperty("emptyStateHeader",
                "emptyStateHeader", reader),
                    emptyStateSubheader ?: throw Util.missingProperty("emptyStateSubheader",
                "emptyStateSubheader", reader),
                    legendOrder ?: throw Util.missingProperty("legendOrder", "legendOrder", reader),
                    barOrder ?: throw Util.missingProperty("barOrder", "barOrder", reader),
                    maxHeight,
                    legend ?: throw Util.missingProperty("legend", "legend", reader),
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ChartLayoutJson?) {
        if (value_ == null) {
            // A null value is rejected here, so callers wrap this adapter with nullSafe() when
            // they need to write null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, including the two optional ones.
        writer.beginObject()
        writer.name("chartId")
        stringAdapter.toJson(writer, value_.chartId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("showYou")
        // A null showYou goes through the nullable adapter rather than being left out here.
        nullableBooleanAdapter.toJson(writer, value_.showYou)
        writer.name("isSubsets")
        booleanAdapter.toJson(writer, value_.isSubsets)
        writer.name("tooltip")
        stringAdapter.toJson(writer, value_.tooltip)
        writer.name("emptyStateHeader")
        stringAdapter.toJson(writer, value_.emptyStateHeader)
        writer.name("emptyStateSubheader")
        stringAdapter.toJson(writer, value_.emptyStateSubheader)
        writer.name("legendOrder")
        listIntAdapter.toJson(writer, value_.legendOrder)
        writer.name("barOrder")
        listIntAdapter.toJson(writer, value_.barOrder)
        writer.name("maxHeight")
        nullableIntAdapter.toJson(writer, value_.maxHeight)
        writer.name("legend")
        legendListAdapter.toJson(writer, value_.legend)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ChartLayoutJson").append(')')
    }
}
