/*
 * Holds status screen state: description-hidden flags keyed by retrievalCode, and the last log
 * items and buttons. It lazily creates LiveData for both streams, collected on the IO dispatcher
 * within viewModelScope. It also builds the explore page URL.
 */
package app.status.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.status.cache.StatusSource
import java.net.URL
import java.net.URLEncoder
import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.Dispatchers

class StatusViewModel(
    internal val statusDataRepository: StatusSource
) : ViewModel() {
    val descriptionHiddenMap: MutableMap<String, Boolean> = HashMap()

    var logItems: Array<StatusLogItemViewRepresentation> = arrayOf()
    /**
     * Created on first access only; its flow writes back into logItems, so logItems holds the
     * latest response that carried data.
     */
    val statusLogItemsFlow by lazy {
        StatusLogItemsFlow(statusDataRepository.observeStatusLogItems(), this)
            .asLiveData(Dispatchers.IO + viewModelScope.coroutineContext)
    }

    var statusButtons: Array<StatusButtonViewRepresentation> = arrayOf()
    val statusButtonsFlow by lazy {
        StatusButtonsFlow(statusDataRepository.observeStatusButtons(), this)
            .asLiveData(Dispatchers.IO + viewModelScope.coroutineContext)
    }

    /**
     * Picks from 0 until length; a length of 0 or less gives an empty range, and random() then
     * throws NoSuchElementException.
     */
    fun randomIndex(length: Int) = (0 until length).random()

    /**
     * With dark mode and scale 1.0 the query ends in color=dark&fontScaleFactor=1.0&lang= plus the
     * locale tags; any exception while building or parsing yields null.
     */
    fun buildExploreUrl(baseUrl: String, authToken: String, isDarkModeEnabled: Boolean, fontScaleFactor: Float): String? {
        return try {
            val url = "$baseUrl" +
                "?token=$authToken" +
                "&os=android" +
                "&version=" + URLEncoder.encode("5.2.0", Charsets.UTF_8.name()) +
                "&color=" + (if (isDarkModeEnabled) "dark" else "light") +
                "&fontScaleFactor=" + fontScaleFactor +
                "&lang=" + LocaleListCompat.getAdjustedDefault().toLanguageTags()

            URL(url).toString()
        } catch (e: Exception) {
            null
        }
    }
}
