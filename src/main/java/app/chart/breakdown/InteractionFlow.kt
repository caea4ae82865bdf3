/*
 * Maps each paged breakdown state to what the screen shows for one day: that day's interaction
 * record and whether the previous and next buttons are enabled. Each collect subscribes to the
 * upstream and emits one result per state, ignoring the page event.
 */
package app.chart.breakdown

import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionDataWithEvent
import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.threeten.bp.LocalDate

class InteractionFlow(
    private val upstream: Flow<DailyInteractionDataWithEvent>,
) : Flow<DailyInteractionAndPageButtonInfo> {
    class InteractionCollector(
        private val collector: FlowCollector<DailyInteractionAndPageButtonInfo>,
    ) : FlowCollector<DailyInteractionDataWithEvent> {
        override suspend fun emit(value: DailyInteractionDataWithEvent) {
            val (dailyInteractionData, _) = value
            val indexOfCurrentDay = dailyInteractionData.currentIndex
            val mappedIndexToListOfDates = dailyInteractionData.listOfDates
            // currentIndex must lie within listOfDates; an out-of-range index throws here.
            val currentDate = mappedIndexToListOfDates[indexOfCurrentDay]
            val existingInteractionForDate =
                dailyInteractionData.mappedInteractions[currentDate] ?: DailyInteraction(LocalDate.now(), 0, 0)
            collector.emit(
                DailyInteractionAndPageButtonInfo(
                    dailyInteraction = existingInteractionForDate,
                    isPreviousButtonEnabled = indexOfCurrentDay > 0,
                    isNextButtonEnabled = (indexOfCurrentDay < dailyInteractionData.listOfDates.lastIndex),
                ),
            )
        }
    }

    override suspend fun collect(collector: FlowCollector<DailyInteractionAndPageButtonInfo>) {
        upstream.collect(InteractionCollector(collector))
    }
}
