/*
 * Gathers the app's shared singleton repositories behind RefreshRepository: getters return their
 * flows as they are, and the suspend update methods forward to each repository's update call and
 * finish only when it does. The class holds just two pieces of its own state: the toolbar mode set
 * through setRefreshState and the ping signal sent by triggerPing. Constructing it calls
 * getInstance on every repository, so those singletons exist afterwards.
 */
package app.refresh.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.analytics.NovidResponse
import app.communities.CommunitiesRepository
import app.communities.model.CommunityInfo
import app.chart.network.NetworkChartRepository
import app.interactions.InteractionsSharedRepository
import app.interactions.model.DailyInteraction
import app.nearby.ScanController
import app.nearby.ScanState
import app.status.cache.ExposuresRepository
import app.status.cache.StatusButtonRepository
import app.status.cache.StatusLogItemRepository
import com.daldedex.novid.MainActivity
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusLogItemJson
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Provides an implementation of the [RefreshRepository].
 * */
class RefreshImplementedRepository(context: Context) : RefreshRepository {

    /**
     * Property initializers and the init block run in the order written, so this repository is
     * fetched first, then the exposures one, then the rest.
     */
    private val interactionsRepository = InteractionsSharedRepository.getInstance(context)

    init {
        // Makes sure the exposures repository singleton exists
        ExposuresRepository.getInstance(context)
    }

    private val statusLogRepository = StatusLogItemRepository.getInstance(context)
    private val statusButtonRepository = StatusButtonRepository.getInstance(context)
    private val scanningStateRepository = ScanController.getInstance(context)
    private val networkRepository = NetworkChartRepository.getInstance(context)
    private val sharedCommunitiesRepository = CommunitiesRepository.getInstance(context)

    /**
     * Starts at STANDARD; as a StateFlow it skips a value equal to the current one, so setting the
     * same mode twice notifies observers once.
     */
    private val refreshState = MutableStateFlow(MainActivity.ToolbarMode.STANDARD)
    /**
     * With no replay and no buffer, emit suspends until every current collector has taken the
     * value, and a ping sent while nothing collects is lost.
     */
    private val pingSignal = MutableSharedFlow<Boolean>()
    private val pingFlow: SharedFlow<Boolean> = pingSignal.asSharedFlow()

    /**
     * Each ping (the toolbar's back arrow, through triggerPing); nothing is replayed.
     */
    val stateFlow: Flow<Boolean>
        get() = pingFlow

    override fun getStatusButtons(): Flow<NovidResponse<Array<StatusButtonJson>>> {
        return statusButtonRepository.statusButtonsState
    }

    override fun getDailyInteractions(): Flow<Array<DailyInteraction>> {
        // Nulls are dropped, so a collector sees nothing until the interactions repository holds
        // an array.
        return interactionsRepository.dailyStatsFlow.filterNotNull()
    }

    /**
     * Each call wraps the flow in a new LiveData, which collects only while it has active
     * observers.
     */
    fun getRefreshState(): LiveData<MainActivity.ToolbarMode> = refreshState.asLiveData()

    override suspend fun updateNetworkChartData() {
        // coroutineScope returns only after the update returns, and an exception thrown by the
        // update reaches the caller.
        coroutineScope {
            networkRepository.updateNetworkChartData()
        }
    }

    override suspend fun refreshCommunities() {
        sharedCommunitiesRepository.updateCommunities()
    }

    override fun getStatusLogItems(): Flow<NovidResponse<Array<StatusLogItemJson>>> {
        return statusLogRepository.statusLogItemsState
    }

    override fun getNetworkChart(): Flow<NovidResponse<NetworkChartResponseJson>> {
        return networkRepository.chartState
    }

    override fun getScanningState(): StateFlow<ScanState> {
        return scanningStateRepository.scanStateFlow
    }

    override fun setRefreshState(state: MainActivity.ToolbarMode) {
        refreshState.value = state
    }

    override fun getScanningFlag(): Flow<Boolean> {
        return scanningStateRepository.scanningEnabled
    }

    override suspend fun updateStatusButtons() {
        coroutineScope {
            statusButtonRepository.updateStatusButtons()
        }
    }

    override fun getCommunities(): Flow<NovidResponse<CommunityInfo>> {
        return sharedCommunitiesRepository.communities
    }

    /**
     * Suspends while current collectors receive the value; the value sent is always true.
     */
    override suspend fun triggerPing() {
        // Signals that a ping should run
        pingSignal.emit(true)
    }

    override suspend fun updateDailyInteractions(shouldAlwaysUpload: Boolean) {
        coroutineScope {
            interactionsRepository.updateDailyInteractions(shouldAlwaysUpload)
        }
    }

    override suspend fun updateStatusLogItems() {
        coroutineScope {
            statusLogRepository.updateStatusLogItems()
        }
    }
}
