/*
 * Fetches the chart for the stored user id and password, publishes a result to the repository's
 * chartState and caches data that was received. When the response has neither data nor error, a
 * placeholder is published instead. It has one layout with a single legend entry, 13 bars and two
 * all-zero series stamped with the current time, so the view still gets a layout to draw. An error
 * response is published unchanged and leaves the cache as it was.
 */
package app.chart.network

import app.analytics.NovidResponse
import app.audio.DeviceUtils
import app.prefs.SettingsStore
import com.daldedex.novid.network.data.ChartFrameJson
import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.ChartLegendJson
import com.daldedex.novid.network.data.NetworkChartResponseJson
import org.threeten.bp.OffsetDateTime

class UpdateNetworkChartData(private val repository: NetworkChartRepository) {
    suspend operator fun invoke() {
        val storage = repository.storage
        // The id and password are read from storage on every run, so changed credentials apply to
        // the next refresh.
        val response = repository.networkRepository.getNetworkChartData(
            id = storage.userId,
            password = storage.password
        )
        val json: NetworkChartResponseJson

        // Without data or error, an empty placeholder chart is shown
        val shownResponse = if (response.data == null && response.error == null) {
            // legendOrder names index 0 and barOrder lists 0 to 12, matching the 13 values in each
            // zero row below.
            json = NetworkChartResponseJson(
                layout = listOf(
                    ChartLayoutJson(
                        chartId = "",
                        title = "",
                        isSubsets = false,
                        tooltip = "",
                        emptyStateHeader = "",
                        emptyStateSubheader = "",
                        legendOrder = listOf(0),
                        barOrder = List(13) { it },
                        legend = listOf(
                            ChartLegendJson(
                                dataIndex = 0,
                                darkModeColor = "#FFFFFF",
                                lightModeColor = "#000000",
                                label = "",
                                tooltip = ""
                            )
                        )
                    )
                ),
                frames = listOf(
                    ChartFrameJson(
                        time = OffsetDateTime.now(),
                        data = listOf(
                            listOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
                            listOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
                        )
                    )
                )
            )
            NovidResponse(
                data = json
            )
        } else {
            response
        }
        // As a StateFlow, collectors only see this value if it differs by equals from the current
        // one.
        repository.chartState.value = shownResponse

        // Only received chart data is cached
        if (response.data != null) {
            // Stores the received data, never the placeholder, under the same key the repository
            // reads at start.
            val new = SettingsStore.networkResponseJsonAdapter.toJson(response.data)
            DeviceUtils.putStringPref(
                storage.prefs,
                "novid.networkChartData",
                new
            )
        }
    }
}
