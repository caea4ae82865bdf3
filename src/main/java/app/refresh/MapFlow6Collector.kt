/*
 * Turns every upstream response into a true emission, discarding the response itself.
 */
package app.refresh

import app.analytics.NovidResponse
import kotlinx.coroutines.flow.FlowCollector

class MapFlow6Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<NovidResponse<*>> {

    override suspend fun emit(value: NovidResponse<*>) {
        collector.emit(true)
    }
}
