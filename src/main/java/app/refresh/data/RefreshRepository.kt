/*
 * Declares the refresh data source. Its getters return flows of status buttons, status log items,
 * the network chart, communities, daily interactions and scanning state, and its suspend methods
 * request updates of those sources. The toolbar mode and the ping are set through their own
 * methods.
 */
package app.refresh.data

import app.analytics.NovidResponse
import app.communities.model.CommunityInfo
import app.interactions.model.DailyInteraction
import app.nearby.ScanState
import com.daldedex.novid.MainActivity
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusLogItemJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface RefreshRepository {
    fun getStatusButtons(): Flow<NovidResponse<Array<StatusButtonJson>>>
    fun getDailyInteractions(): Flow<Array<DailyInteraction>>
    suspend fun updateNetworkChartData()
    suspend fun refreshCommunities()
    fun getStatusLogItems(): Flow<NovidResponse<Array<StatusLogItemJson>>>
    fun getNetworkChart(): Flow<NovidResponse<NetworkChartResponseJson>>
    /**
     * Unlike the other getters, this one returns a StateFlow, so a collector gets the current scan
     * state at once.
     */
    fun getScanningState(): StateFlow<ScanState>
    fun setRefreshState(state: MainActivity.ToolbarMode)
    fun getScanningFlag(): Flow<Boolean>
    suspend fun updateStatusButtons()
    fun getCommunities(): Flow<NovidResponse<CommunityInfo>>
    suspend fun triggerPing()
    suspend fun updateDailyInteractions(shouldAlwaysUpload: Boolean)
    suspend fun updateStatusLogItems()
}
