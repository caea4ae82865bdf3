/*
 * Forwards one true per upstream response, whatever it holds, so each response acts as a plain
 * trigger.
 */
package app.refresh

import app.analytics.NovidResponse
import kotlinx.coroutines.flow.FlowCollector

class MapFlow3Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<NovidResponse<*>> {

    override suspend fun emit(value: NovidResponse<*>) {
        collector.emit(true) // ignore value
    }
}
