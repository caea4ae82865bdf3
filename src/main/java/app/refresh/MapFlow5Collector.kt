/*
 * Emits true for every upstream array, even an empty one, so each arrival signals an update.
 */
package app.refresh

import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.FlowCollector

class MapFlow5Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Array<DailyInteraction>> {

    override suspend fun emit(value: Array<DailyInteraction>) {
        collector.emit(true)
    }
}
