/*
 * Exposes the shared store's daily stats as a flow of maps keyed by date, so a day can be looked
 * up directly. The getter takes dailyStatsFlow, drops null values and wraps the result in a
 * hand-written mapping flow. When that flow is collected, it collects the upstream through an
 * inner collector that converts each array with associateBy before forwarding it downstream. A
 * single instance is created lazily through getInstance and reused afterwards.
 */
package app.chart.breakdown

import android.content.Context
import app.interactions.InteractionsSharedRepository
import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import org.threeten.bp.LocalDate

class InteractionsChartBreakdownImplementedRepository constructor (
        context: Context
) : InteractionsChartBreakdownRepository {
    /**
     * Every instance of this class reads from the one shared store returned by getInstance.
     */
    private val database = InteractionsSharedRepository.getInstance(context)

    /**
     * Return a map of LocalDate to DailyInteraction
     */
    override val interactionsFlow : Flow<Map<LocalDate, DailyInteraction>>
        get() {
            // A new wrapper is built on every read of the property; filterNotNull holds back
            // emissions until the store has a non-null array.
            val s = database.dailyStatsFlow.asSharedFlow().filterNotNull()
            return InteractionsMappingFlow(s)
        }

    /**
     * Map an array of DailyInteraction to a map of LocalDate to DailyInteraction
     */
    private class InteractionsMappingFlow (
            private val upstream : Flow<Array<DailyInteraction>>
    ) : Flow<Map<LocalDate, DailyInteraction>> {

        override suspend fun collect(collector: FlowCollector<Map<LocalDate, DailyInteraction>>) {
            val upstreamCollector = InteractionsMappingCollector(collector)
            upstream.collect(upstreamCollector)
        }

        private class InteractionsMappingCollector(
                private val collector: FlowCollector<Map<LocalDate, DailyInteraction>>
        ): FlowCollector<Array<DailyInteraction>> {
            override suspend fun emit(value: Array<DailyInteraction>) {
                // associateBy keeps the last entry for a repeated date, so for two records on one
                // day the later element in the array wins.
                collector.emit(value.associateBy { it.date })
            }
        }
    }

    companion object {
        var instance : InteractionsChartBreakdownImplementedRepository ?= null
        fun getInstance(context: Context) : InteractionsChartBreakdownImplementedRepository {
            // Only the context from the first call is used; later calls return the cached instance
            // and ignore their argument.
            if (instance == null) {
                instance = InteractionsChartBreakdownImplementedRepository(context)
            }
            return instance!!
        }
    }
}
