/*
 * Converts each ScanState from upstream into a LoadState through a private collector that maps and
 * forwards on every emit. Nothing is buffered or dropped, so repeated scan states come out as
 * repeated load states.
 */
package app.home

import app.home.interactions.LoadState
import app.nearby.ScanState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScanStateFlow(private val upstream: Flow<ScanState>) : Flow<LoadState> {
    override suspend fun collect(collector: FlowCollector<LoadState>) {
        upstream.collect(ScanStateCollector(collector))
    }

    private class ScanStateCollector(private val collector: FlowCollector<LoadState>) : FlowCollector<ScanState> {
        override suspend fun emit(value: ScanState) {
            // Only IDLE maps to READY; every other ScanState, present or added later, reads as
            // SCANNING.
            val state = when(value) {
                ScanState.IDLE -> LoadState.READY
                else -> LoadState.SCANNING
            }
            // Forwarding happens inside emit, so a slow downstream collector holds back the
            // upstream flow.
            collector.emit(state)
        }
    }
}
