/*
 * Turns each repository response of exposures into an array of view items sorted by time, reading
 * and updating the seen map and the cached array held by HomeViewModel. Each collection runs one
 * pass per upstream response and emits exactly one array for it.
 */
package app.home

import app.analytics.NovidResponse
import app.status.ui.ExposureViewRepresentation
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExposureFlow(private val source: Flow<NovidResponse<Array<Exposure>>>, private val viewModel: HomeViewModel):
    Flow<Array<ExposureViewRepresentation>> {

    override suspend fun collect(collector: FlowCollector<Array<ExposureViewRepresentation>>) {
        source.collect { response ->
            val result = when (response.data) {
                // A response without data emits the last sorted array again, which stays empty
                // until the first data arrives.
                null -> viewModel.exposureCache
                else -> response.data
                    .map { ExposureViewRepresentation(it, viewModel.exposureSeen.getOrPut(it.id) { true }) }
                    .sortedWith(ExposureComparator())
                    .toTypedArray()
                    .also {
                        viewModel.exposureCache = it
                    }
            }
            collector.emit(result)
        }
    }
}
