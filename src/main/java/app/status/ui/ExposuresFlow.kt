/*
 * Adapts the exposures response flow into a flow of view representations sorted by time, by
 * wrapping each downstream collector in a mapping collector. A response with data is mapped,
 * sorted and stored on the view model. A response without data re-emits the view model's last
 * stored array. Hidden-description state is read from the view model's per-id map.
 */
package app.status.ui

import app.analytics.NovidResponse
import com.daldedex.novid.status.data.Exposure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExposuresFlow(private val source: Flow<NovidResponse<Array<Exposure>>>,
    private val viewModel: ExposuresViewModel): Flow<Array<ExposureViewRepresentation>> {
    override suspend fun collect(collector: FlowCollector<Array<ExposureViewRepresentation>>) {
        source.collect(ExposuresMapCollector(collector, viewModel))
    }

    private class ExposuresMapCollector(private val collector:
        FlowCollector<Array<ExposureViewRepresentation>>, private val viewModel: ExposuresViewModel):
        FlowCollector<NovidResponse<Array<Exposure>>> {
        override suspend fun emit(value: NovidResponse<Array<Exposure>>) {
            val exposures = value.data
            val exposureRepresentations = if (exposures == null) {
                viewModel.exposureRepresentations
            } else {
                val ers = exposures.map{
                    val descriptionHidden = viewModel.
                        descriptionHiddenByExposureId.getOrPut(it.id, {true})
                    return@map ExposureViewRepresentation(it, descriptionHidden)
                }.sortedWith(ExposureTimeComparator()).toTypedArray()
                viewModel.exposureRepresentations = ers
                ers
            }
            collector.emit(exposureRepresentations)
        }
    }
}
