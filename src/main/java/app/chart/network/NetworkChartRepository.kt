/*
 * Holds one shared chart state that starts from a cached JSON copy in preferences and is refreshed
 * by UpdateNetworkChartData. The constructor reads "novid.networkChartData", parses it with the
 * shared adapter and seeds chartState, marked as coming from cache. A refresh later replaces the
 * state and rewrites that key. The companion field stays null until getInstance first runs.
 */
package app.chart.network

import android.annotation.SuppressLint
import android.content.Context
import app.analytics.NovidApi
import app.analytics.NovidResponse
import app.prefs.SettingsStore
import com.daldedex.novid.network.data.NetworkChartResponseJson
import kotlinx.coroutines.flow.MutableStateFlow

class NetworkChartRepository(context: Context) {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: NetworkChartRepository? = null

        /**
         * Creates the repository on the first call only, so later calls ignore the context they
         * pass.
         */
        fun getInstance(context: Context): NetworkChartRepository {
            if (instance == null) {
                instance = NetworkChartRepository(context)
            }
            return instance!!
        }
    }

    val storage: SettingsStore = SettingsStore(context)

    val networkRepository: NovidApi = NovidApi.instance

    val chartState: MutableStateFlow<NovidResponse<NetworkChartResponseJson>>

    init {
        // Load the cached network chart response, if it exists
        val prefs = storage.prefs
        // A missing or blank value gives null data, so the first state has no chart but is still
        // flagged as coming from cache.
        val data = (prefs
            .getString("novid.networkChartData", "") ?: "")
            .takeIf { it.isNotBlank() }
            ?.let {
                try {
                    SettingsStore.networkResponseJsonAdapter.fromJson(it) as NetworkChartResponseJson
                } catch (e: Exception) {
                    // Cached text that fails to parse is deleted, so the next start does not fail
                    // on it again, and the state starts with null data.
                    prefs.edit().remove("novid.networkChartData").apply()
                    null
                }
            }
        chartState = MutableStateFlow(
            NovidResponse(
                data = data,
                fromCache = true
            )
        )
    }

    /**
     * Each call builds a new use-case object bound to this repository and runs it once.
     */
    suspend fun updateNetworkChartData() = UpdateNetworkChartData(this)()
}
