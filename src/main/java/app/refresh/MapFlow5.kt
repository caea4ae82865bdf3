/*
 * Exposes an upstream flow of DailyInteraction arrays as a boolean flow, collecting it through
 * MapFlow5Collector on each collect.
 */
package app.refresh

import app.interactions.model.DailyInteraction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapFlow5(private val upstream: Flow<Array<DailyInteraction>>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MapFlow5Collector(collector))
    }
}
