/*
 * Builds one lazily created Moshi instance with the app's date, register, report, reason-code and
 * Kinesis adapters, and derives adapters for untyped JSON from it.
 */
package app.sync.json

import app.report.popup.ReportReasonCode
import com.daldedex.novid.api.jsonadapters.LocalDateTimeAdapter
import com.daldedex.novid.api.jsonadapters.OffsetDateTimeAdapter
import com.daldedex.novid.api.jsonadapters.RegisterJsonAdapter
import com.daldedex.novid.api.jsonadapters.ReportJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter

object MoshiProvider {
    /**
     * Lazy initialization is synchronized, so the instance is built once, on first use.
     */
    val moshi : Moshi by lazy {
        // Moshi asks added adapters in the order given, ahead of its built-in ones.
        Moshi.Builder()
            .add(LocalDateTimeAdapter())
            .add(OffsetDateTimeAdapter())
            // Unknown reason codes are read as null.
            .add(ReportReasonCode::class.java, EnumJsonAdapter.create(ReportReasonCode::class.java).withUnknownFallback(null).nullSafe())
            .add(RegisterJsonAdapter())
            .add(ReportJsonAdapter())
            .add(KinesisRecordDataFactory())
            .build()
    }

    val mapAdapter: JsonAdapter<Any> by lazy {
        // Objects decode to maps keyed by string, with values of any JSON kind.
        val type = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
        moshi.adapter<Any>(type)
    }

    val listMapAdapter: JsonAdapter<Any> by lazy {
        val type = Types.newParameterizedType(List::class.java, Map::class.java, String::class.java, Any::class.java)
        moshi.adapter<Any>(type)
    }
}
