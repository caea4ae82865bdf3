/*
 * Advances the paged breakdown state for one page event: the new index comes from the first
 * argument's state, while the dates, maps and event come from the second.
 */
package app.chart.breakdown

import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionData
import app.chart.breakdown.InteractionsChartBreakdownViewModel.DailyInteractionDataWithEvent
import app.chart.breakdown.InteractionsChartBreakdownViewModel.PageButtonEvent

/**
 * Combines the previous state with the latest page event to compute the next selected index.
 */
class BreakdownReducer {
    operator fun invoke(
        dailyInteractionDataWithEvent: DailyInteractionDataWithEvent,
        current: DailyInteractionDataWithEvent,
    ): DailyInteractionDataWithEvent {
        // The newer pairing supplies both the data carried forward and the event that decides how
        // the index moves.
        val (breakdown, event) = current
        val nextIndex =
            when (event) {
                // BACK steps one day earlier but stops at zero, so index 3 becomes 2 and index 0
                // stays 0.
                PageButtonEvent.BACK -> {
                    val currentIndex = dailyInteractionDataWithEvent.dailyInteractionData.currentIndex
                    if (currentIndex > 0) {
                        currentIndex - 1
                    } else {
                        currentIndex
                    }
                }

                // NEXT steps one day later unless already at the last index of the earlier state's
                // date list; with five dates, index 4 stays 4.
                PageButtonEvent.NEXT -> {
                    val decrementedDayState = dailyInteractionDataWithEvent.dailyInteractionData
                    if (decrementedDayState.currentIndex < decrementedDayState.listOfDates.lastIndex) {
                        dailyInteractionDataWithEvent.dailyInteractionData.currentIndex + 1
                    } else {
                        dailyInteractionDataWithEvent.dailyInteractionData.currentIndex
                    }
                }

                // UPDATE keeps the earlier state's currentDate selected by looking up its position
                // in the new date-to-index map, falling back to the new data's own index when that
                // date is absent.
                PageButtonEvent.UPDATE -> {
                    val indexToSet =
                        breakdown.mappedDates[dailyInteractionDataWithEvent.dailyInteractionData.currentDate]
                            ?: breakdown.currentIndex
                    indexToSet
                }
            }
        // Only the index differs from the newer data.
        val currentData =
            DailyInteractionData(
                mappedInteractions = breakdown.mappedInteractions,
                listOfDates = breakdown.listOfDates,
                mappedDates = breakdown.mappedDates,
                currentIndex = nextIndex,
            )
        return DailyInteractionDataWithEvent(currentData, event)
    }
}
