/*
 * Runs the data refresh and exposes its state. The repository must be a
 * RefreshImplementedRepository, since the state properties cast it at construction. refreshAllData
 * launches five repository updates concurrently and waits on them together, while refreshState is
 * built lazily by RefreshStateFlow from this view model.
 */
@file:Suppress("DEPRECATION_ERROR")

package app.refresh

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.daldedex.novid.MainActivity
import app.refresh.data.RefreshImplementedRepository
import app.refresh.data.RefreshRepository
import app.refresh.data.RefreshStatus
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class RefreshViewModel(
    val repository: RefreshRepository,
    stateTimeoutMillis: Long = 2000,
    includeHidden: Boolean = false,
    val refreshRestart: BroadcastChannel<Boolean> = BroadcastChannel(1)
) : ViewModel() {

    private var refreshJob: Job? = null
    /**
     * Twenty seconds, 20000 ms, bounding refreshAllData; stateTimeoutMillis goes separately to
     * RefreshStateFlow.
     */
    private val timeoutMillis = TimeUnit.SECONDS.toMillis(20)

    val stateLiveData: LiveData<MainActivity.ToolbarMode> =
        (repository as RefreshImplementedRepository).getRefreshState()
    val stateFlow: Flow<Boolean> = (repository as RefreshImplementedRepository).stateFlow

    val refreshState: LiveData<RefreshStatus> by lazy {
        RefreshStateFlow(this, includeHidden, stateTimeoutMillis)()
    }

    override fun onCleared() {
        refreshRestart.cancel()
    }

    fun refreshAllData() {
        // Cancelling the previous job first keeps at most one refresh running; a repeated call
        // abandons unfinished updates.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            refreshRestart.send(false)
            val allUpdateCalls = listOf(
                async { repository.updateDailyInteractions(true) },
                async { repository.updateNetworkChartData() },
                async { repository.updateStatusButtons() },
                async { repository.updateStatusLogItems() },
                async { repository.refreshCommunities() }
            )
            // If the updates take over 20000 ms, withTimeout throws and cancels the job, including
            // still-running async calls.
            withTimeout(timeoutMillis) {
                allUpdateCalls.awaitAll()
            }
        }
    }

    fun setState(state: MainActivity.ToolbarMode) {
        repository.setRefreshState(state)
    }


    class AllUpdatedState(
        vararg val allUpdatedData: Boolean
    ) {
        /**
         * True only when every flag is true; with no flags it is true, e.g. (true, false) gives
         * false.
         */
        val allUpdatedLazy: Boolean by lazy {
            allUpdatedData.all { it }
        }
    }
}
