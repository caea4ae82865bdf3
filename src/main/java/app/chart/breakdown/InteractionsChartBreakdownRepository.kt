/*
 * Supplies daily interaction records keyed by date to the breakdown view model.
 */
package app.chart.breakdown

import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import org.threeten.bp.LocalDate

interface InteractionsChartBreakdownRepository {
    val interactionsFlow : Flow<Map<LocalDate, DailyInteraction>>
}
