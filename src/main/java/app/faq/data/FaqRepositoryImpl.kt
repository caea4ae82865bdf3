/*
 * Holds FAQs in a LiveData that is first filled from a JSON cache in shared preferences, then
 * replaced by a network fetch that also rewrites the cache. A single instance is created lazily on
 * first request and reused after that.
 */
package app.faq.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.NovidApi
import app.audio.DeviceUtils
import app.prefs.SettingsStore
import com.daldedex.novid.faq.data.FAQJson
import kotlinx.coroutines.coroutineScope

class FaqRepositoryImpl(context: Context) : FaqRepository {


    private val api = NovidApi.instance
    private val cache = SettingsStore(context)

    private val faqs = MutableLiveData<List<FAQJson>>()

    override fun getFaqs(): LiveData<List<FAQJson>> {
        return faqs
    }

    /**
     * A response without data leaves both the LiveData and the cache unchanged; fresh data is
     * posted before the cache is written.
     */
    override suspend fun updateFaqs() {
        coroutineScope {
            val response = api.getFaqs()
            val data = response.data ?: return@coroutineScope
            faqs.postValue(data)

            val faqJsonList = data.toTypedArray().toList()
            val jsonString = SettingsStore.listFaqsAdapter.toJson(faqJsonList)

            DeviceUtils.putStringPref(cache.prefs, "cachedFaqs", jsonString)
        }
    }

    init {
        val sharedPref = cache.prefs
        val emptyString = ""
        val cachedFaqs = sharedPref.getString("cachedFaqs", emptyString) ?: ""
        var cachedList = listOf<FAQJson>()
        // A blank or missing cache gives an empty list, which is still posted so observers get an
        // initial value.
        if (!cachedFaqs.isBlank()) {
            try {
                cachedList = SettingsStore.listFaqsAdapter.fromJson(cachedFaqs).orEmpty()
                    .toTypedArray().toList()
            } catch (e: Exception) {
                e.printStackTrace()
                // Drop a cache that can no longer be parsed
                sharedPref.edit().remove("cachedFaqs").apply()
            }
        }

        faqs.postValue(cachedList)
    }

    companion object {
        var instance: FaqRepository? = null
            internal set

        /**
         * Not synchronized; the context passed first is the one kept.
         */
        fun getInstance(context: Context): FaqRepository {
            if (instance == null) {
                instance = FaqRepositoryImpl(context)
            }
            return instance!!
        }
    }

}
