/*
 * Turns a stream of page button events into a stream of breakdown states by pairing every event
 * with the single DailyInteractionData given at construction. The flow is cold: each collect call
 * subscribes to the upstream anew and emits one pairing per event, in upstream order.
 */
package app.chart.breakdown

import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionData
import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionDataWithEvent
import app.chart.breakdown.InteractionsChartBreakdownViewModel.PageButtonEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BreakdownStateFlow(
    private val upstream: Flow<PageButtonEvent>,
    private val breakdown: DailyInteractionData,
) : Flow<DailyInteractionDataWithEvent> {
    class BreakdownCollector(
        private val collector: FlowCollector<DailyInteractionDataWithEvent>,
        private val breakdown: DailyInteractionData,
    ) : FlowCollector<PageButtonEvent> {
        override suspend fun emit(value: PageButtonEvent) {
            // The breakdown is passed through unchanged, with its index as built.
            collector.emit(DailyInteractionDataWithEvent(breakdown, value))
        }
    }

    override suspend fun collect(collector: FlowCollector<DailyInteractionDataWithEvent>) {
        upstream.collect(BreakdownCollector(collector, breakdown))
    }
}
