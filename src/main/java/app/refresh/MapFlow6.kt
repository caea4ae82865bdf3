/*
 * Exposes an upstream response flow as a boolean flow, collecting it through MapFlow6Collector on
 * each collect call.
 */
package app.refresh

import app.analytics.NovidResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapFlow6(private val upstream: Flow<NovidResponse<*>>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MapFlow6Collector(collector))
    }
}
