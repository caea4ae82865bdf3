/*
 * Builds the inner flow body that flatMapLatest runs for each new day state. It tags the state
 * with UPDATE, wraps it in a single-value flow and merges that with a BreakdownStateFlow built
 * from the button events and the same state. Everything is forwarded into the given collector.
 */
package app.chart.breakdown

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge

/**
 * Emits the data with an UPDATE event merged with the breakdown state flow
 */
suspend fun registerPageButtonsFlatMapCoroutine(
    collector: FlowCollector<InteractionsChartBreakdownViewModel.DailyInteractionDataWithEvent>,
    upstreamValue: InteractionsChartBreakdownViewModel.DailyInteractionData,
    interactionsFlow: Flow<InteractionsChartBreakdownViewModel.PageButtonEvent>
) {
    val dailyInteractionDataWithEvent =
        InteractionsChartBreakdownViewModel.DailyInteractionDataWithEvent(
            upstreamValue,
            InteractionsChartBreakdownViewModel.PageButtonEvent.UPDATE
        )
    val updateFlow = flowOf(dailyInteractionDataWithEvent)
    val breakdownStateFlow = BreakdownStateFlow(interactionsFlow, upstreamValue)

    // emitAll suspends until the merged flow completes, so this call stays active while button
    // events keep arriving and ends when flatMapLatest cancels it.
    collector.emitAll(merge(updateFlow, breakdownStateFlow))
}
