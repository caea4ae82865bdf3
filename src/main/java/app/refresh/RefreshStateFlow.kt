/*
 * Turns the repository's data streams and restart requests into one LiveData of refresh status.
 * Each of five data sources becomes a flag that goes true when the source emits and is forced
 * false while a restart is pending. The five flags are packed into an AllUpdatedState and paired
 * with the scanning flag and state through RefreshStateMerge.
 */
@file:Suppress("DEPRECATION_ERROR")

package app.refresh

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.refresh.data.RefreshStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

/**
 * Each call to invoke builds a new flow chain; the repository argument provides both the data
 * streams and the coroutine scope.
 */
class RefreshStateFlow(private val repository: RefreshViewModel, private val withoutNotification: Boolean, private val delay: Long)
    : () -> LiveData<RefreshStatus> {
    override fun invoke(): LiveData<RefreshStatus> {
        // The flow is cold, so each collector opens its own subscription and every restart request
        // reaches all ten chains built on it separately.
        val refreshRestartFlow = flow { emitAll(repository.refreshRestart.openSubscription()) }

        // Every restart request that is not `true` emits `withoutNotification`.
        // The onEach blocks only build debug messages; nothing is logged.
        val dataRefreshTriggerFlow = refreshRestartFlow
                .onEach { "restart refresh: " + it }
                .filterNot { it }
                .map { withoutNotification }
                .onEach { "restart refresh emission: " + it }

        // Goes false on a restart request and back to true after `delay` ms.
        val webViewControl = refreshRestartFlow
                .transformLatest<Boolean, Boolean> {
                    // transformLatest cancels a pending delay when a new request arrives, so with
                    // delay 1000 and requests at 0 and 300 ms it emits false twice, then true at
                    // 1300 ms.
                    emit(false)
                    delay(delay)
                    emit(true)
                }
                .onCompletion { }
                .onEmpty { emit(true) }
                .onStart { emit(true) }

        // update flows
        val stateRefresh = merge(repository.repository.getStatusButtons().map { true },
                dataRefreshTriggerFlow.onEach { "restart refresh emission state: " + it })
                .combine(webViewControl) { a, b -> a && b }

        // combine only emits once both sides have emitted; webViewControl starts with true, so a
        // flag first appears on its source's first value.
        val statusLogItemsMerge = merge(repository.repository.getStatusLogItems().map { true },
                dataRefreshTriggerFlow.onEach { "restart refresh emission status log items: " + it })
                .combine(webViewControl) { a, b -> a && b }

        val chartLoaded = merge(repository.repository.getNetworkChart().map { true },
                dataRefreshTriggerFlow.onEach { "restart refresh emission chart: " + it })
                .combine(webViewControl) { a, b -> a && b }

        val interactionsMerge = merge(repository.repository.getDailyInteractions().map { true },
                dataRefreshTriggerFlow.onEach { "restart refresh emission interactions: " + it })
                .combine(webViewControl) { a, b -> a && b }

        val communitiesMerge = merge(repository.repository.getCommunities().map { true },
                dataRefreshTriggerFlow.onEach { "restart refresh emission communities: " + it })
                .combine(webViewControl) { a, b -> a && b }

        // Pairs the latest scanning flag with the latest scan state. It is not gated by restart
        // requests.
        val disabledAndScanStatesFlow = repository.repository.getScanningFlag()
                .combine(repository.repository.getScanningState()) { networkChanged, scanState ->  Pair(networkChanged, scanState) }

        // The nested Pairs unpack in the order state, chart, status log, interactions,
        // communities. Nothing emits until all six upstream flows have produced a value.
        return stateRefresh.combine(chartLoaded) { a, b -> Pair(a, b) }
                .combine(statusLogItemsMerge) { a, b -> Pair(a, b) }
                .combine(interactionsMerge) { a, b -> Pair(a, b) }
                .combine(communitiesMerge) { a, b -> RefreshViewModel.AllUpdatedState(*booleanArrayOf(
                    a.first.first.first,
                    a.first.first.second,
                    a.first.second,
                    a.second,
                    b
                )) }
                .combine(disabledAndScanStatesFlow, RefreshStateMerge::invoke)
                .asLiveData(repository.viewModelScope.coroutineContext)
    }
}
