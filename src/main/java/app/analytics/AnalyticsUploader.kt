package app.analytics

import android.content.SharedPreferences
import app.sync.json.MoshiProvider
import com.daldedex.novid.api.data.AnalyticsJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The queue of analytics events waiting for upload. AnalyticsSaveTask and AnalyticsUploadTask
 * both run on the one thread of executor, so the queue is only touched there.
 */
object AnalyticsUploader {

    /**
     * The queue is uploaded at most once in this time.
     */
    private const val UPLOAD_INTERVAL_MS = 60 * 60 * 1000L

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmField
    val analyticsQueue: MutableList<AnalyticsJson> = ArrayList()

    /**
     * Holds the saved queue (com.daldedex.novid.ANALYTICS) and the last upload time. Set by the
     * app at start.
     */
    lateinit var prefs: SharedPreferences

    @JvmField
    val analyticsListAdapter: Lazy<JsonAdapter<List<AnalyticsJson>>> = lazy {
        MoshiProvider.moshi.adapter<List<AnalyticsJson>>(Types.newParameterizedType(List::class.java, AnalyticsJson::class.java))
    }

    /**
     * Queues an upload of the waiting events when there are any and the last upload is at least
     * UPLOAD_INTERVAL_MS ago.
     */
    @JvmStatic
    fun uploadAnalyticsIfDue(api: NovidApi, userId: String, password: String) {
        val lastUploaded = prefs.getLong("com.daldedex.novid.ANALYTICS_LAST_UPLOADED_TIME", 0L)
        executor.execute {
            if (analyticsQueue.isNotEmpty() && System.currentTimeMillis() - lastUploaded >= UPLOAD_INTERVAL_MS) {
                AnalyticsUploadTask(api, userId, password).run()
            }
        }
    }
}
