/*
 * Drives the day-by-day breakdown screen by combining the repository's date-keyed records with two
 * button event streams and exposing the result as LiveData. Data passes through DayStateFlow. For
 * each state, flatMapLatest starts an inner flow via registerPageButtonsFlatMapCoroutine that
 * emits that state tagged UPDATE and then reacts to button events. runningReduce folds consecutive
 * values with BreakdownReducer, and InteractionFlow adapts the reduced stream before asLiveData.
 * selectedDate is derived lazily from the epoch day passed to the constructor.
 */
package app.chart.breakdown

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.runningReduce
import org.threeten.bp.LocalDate

class InteractionsChartBreakdownViewModel(
    private val repository : InteractionsChartBreakdownRepository,
    val dateEpochDay : Long
) : ViewModel() {

    /**
     * -1 matches the navigation argument default and gives a null date; any other value is read as
     * a count of days since the epoch.
     */
    val selectedDate by lazy {
        if (dateEpochDay == -1L)
            null
        else
            LocalDate.ofEpochDay(dateEpochDay)
    }

    /**
     * The day shown and its paging buttons: each new set of stored days re-emits the current day,
     * and every back or next click moves one day within them.
     */
    fun interactions(
        backButtonEvents: Flow<PageButtonEvent>,
        nextButtonEvents: Flow<PageButtonEvent>
    ): LiveData<DailyInteractionAndPageButtonInfo> {
        // Both button streams are merged so a single downstream sees back and next clicks in
        // arrival order.
        val pageButtonEvents = merge(backButtonEvents, nextButtonEvents)
        // flatMapLatest cancels the inner flow for the previous state whenever a new one arrives,
        // so clicks always act on the newest data.
        val dailyInteractionData = DayStateFlow(repository.interactionsFlow, this)
            .flatMapLatest { flow { registerPageButtonsFlatMapCoroutine(this, it, pageButtonEvents) } }
            .runningReduce { previous, current -> BreakdownReducer()(previous, current) }
        // The flow runs in the view model's coroutine context and is collected only while the
        // LiveData has active observers.
        return InteractionFlow(dailyInteractionData).asLiveData(viewModelScope.coroutineContext)
    }

    /**
     * UPDATE tags emissions caused by new data rather than by a click.
     */
    enum class PageButtonEvent {
        BACK, NEXT, UPDATE
    }

    /**
     * Pairs a state with the event that produced it; equality and hashing cover both fields.
     */
    data class DailyInteractionDataWithEvent(
        val dailyInteractionData: DailyInteractionData,
        val pageButtonEvent: PageButtonEvent
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DailyInteractionDataWithEvent) return false

            if (dailyInteractionData != other.dailyInteractionData) return false
            if (pageButtonEvent != other.pageButtonEvent) return false

            return true
        }

        override fun hashCode(): Int {
            var result = dailyInteractionData.hashCode()
            result = 31 * result + pageButtonEvent.hashCode()
            return result
        }

        override fun toString(): String {
            return "DailyInteractionDataWithEvent(dailyInteractionData=$dailyInteractionData, pageButtonEvent=$pageButtonEvent)"
        }
    }

    /**
     * Holds the date-keyed records, an ordered list of dates, a map from date to Int and the index
     * of the day shown.
     */
    class DailyInteractionData(
        val mappedInteractions : Map<LocalDate, DailyInteraction>,
        val listOfDates: List<LocalDate>,
        val mappedDates: Map<LocalDate, Int>,
        val currentIndex: Int
    ) {
        /**
         * Get the current date
         * If the current index is less than 0, return the first date
         * If the current index is not less than the size of the list, return the last date
         */
        val currentDate: LocalDate =
                when {
                    // The index is clamped rather than checked: with three dates, -1 gives the
                    // first and 5 gives the last. An empty date list makes first() throw
                    // NoSuchElementException while the object is being built.
                    currentIndex < 0 -> {
                        listOfDates.first()
                    }
                    currentIndex < listOfDates.size -> {
                        listOfDates[currentIndex]
                    }
                    else -> {
                        listOfDates.last()
                    }
                }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DailyInteractionData) return false

            if (mappedInteractions != other.mappedInteractions) return false
            if (listOfDates != other.listOfDates) return false
            if (mappedDates != other.mappedDates) return false
            if (currentIndex != other.currentIndex) return false

            return true
        }

        override fun hashCode(): Int {
            var result = mappedInteractions.hashCode()
            result = 31 * result + listOfDates.hashCode()
            result = 31 * result + mappedDates.hashCode()
            result = 31 * result + currentIndex
            return result
        }

        override fun toString(): String {
            return "DailyInteractionData(mappedInteractions=$mappedInteractions, listOfDates=$listOfDates, mappedDates=$mappedDates, currentIndex=$currentIndex)"
        }
    }
}
