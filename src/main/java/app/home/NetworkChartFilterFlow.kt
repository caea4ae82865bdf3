/*
 * Passes on only the frame states whose action is neither UPDATE nor NOOP and drops the rest
 * without buffering them. Each call to collect wraps the downstream collector in a private
 * FilterCollector, which makes the check as each value arrives.
 */
package app.home

import app.chart.scanstate.FrameInfoWithAction
import app.chart.scanstate.NetworkUserAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkChartFilterFlow(private val upstream: Flow<FrameInfoWithAction>) : Flow<FrameInfoWithAction> {
    override suspend fun collect(collector: FlowCollector<FrameInfoWithAction>) {
        upstream.collect(FilterCollector(collector))
    }

    private class FilterCollector(private val collector: FlowCollector<FrameInfoWithAction>) : FlowCollector<FrameInfoWithAction> {
        override suspend fun emit(value: FrameInfoWithAction) {
            // A value is forwarded only when both tests pass, so a state tagged UPDATE or NOOP
            // never reaches the downstream collector.
            if (value.networkUserAction != NetworkUserAction.UPDATE &&
                value.networkUserAction != NetworkUserAction.NOOP) {
                collector.emit(value)
            }
        }
    }
}
