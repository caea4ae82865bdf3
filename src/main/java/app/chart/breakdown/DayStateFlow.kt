package app.chart.breakdown

import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionData
import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.threeten.bp.LocalDate

/**
 * Turns each upstream date-to-interaction map into pager state. An empty map becomes a single
 * zero-count page for today, so downstream indexing always has at least one date.
 */
class DayStateFlow(
    private val upstream: Flow<Map<LocalDate, DailyInteraction>>,
    private val viewModel: InteractionsChartBreakdownViewModel,
) : Flow<DailyInteractionData> {
    class DayStateCollector(
        private val collector: FlowCollector<DailyInteractionData>,
        private val viewModel: InteractionsChartBreakdownViewModel,
    ) : FlowCollector<Map<LocalDate, DailyInteraction>> {
        override suspend fun emit(value: Map<LocalDate, DailyInteraction>) {
            val dateToInteractionMap = value
            val dailyInteractionData =
                if (dateToInteractionMap.isNotEmpty()) {
                    // Page order follows the map's iteration order, and dateToIndexMap is its
                    // inverse. For keys [d1, d2, d3] it is {d1: 0, d2: 1, d3: 2}.
                    val listOfDates = dateToInteractionMap.keys.toList()
                    val dateToIndexMap = listOfDates.withIndex().associate { (index, date) -> date to index }
                    // if the selected date exists in the map of interaction objects, then just set the
                    // index to the index of that date in dateToIndexMap
                    val indexPosition =
                        dateToIndexMap[viewModel.selectedDate] ?:
                        // otherwise, if the date is not before the first listed date, give it the index of the last elem in the list.
                        // if it is before, just set it to the begin index.
                        if (viewModel.dateEpochDay >= listOfDates[0].toEpochDay()) {
                            listOfDates.lastIndex
                        } else {
                            0
                        }
                    DailyInteractionData(
                        mappedInteractions = dateToInteractionMap,
                        listOfDates = listOfDates,
                        mappedDates = dateToIndexMap,
                        currentIndex = indexPosition,
                    )
                } else {
                    // The placeholder date comes from the device clock, so it changes when the day
                    // rolls over.
                    val today = LocalDate.now()
                    DailyInteractionData(
                        mappedInteractions = mapOf(today to DailyInteraction(today, 0, 0, 0, 0, 0, 0, 0, 0)),
                        listOfDates = listOf(today),
                        mappedDates = mapOf(today to 0),
                        currentIndex = 0,
                    )
                }

            collector.emit(dailyInteractionData)
        }
    }

    override suspend fun collect(collector: FlowCollector<DailyInteractionData>) {
        upstream.collect(DayStateCollector(collector, viewModel))
    }
}
