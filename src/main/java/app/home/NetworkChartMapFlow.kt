/*
 * Turns each user action from upstream into a full FrameInfoWithAction, built from the frames,
 * layouts and chart index fixed when the flow is built. Each call to collect creates a new
 * MapCollector that maps and forwards every action one for one.
 */
package app.home

import app.chart.scanstate.FrameInfoWithAction
import app.chart.scanstate.NetworkUserAction
import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.chart.FrameJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkChartMapFlow(private val upstream: Flow<NetworkUserAction>,
                          private val items: List<FrameJson>,
                          private val labels: List<ChartLayoutJson>,
                          private val index: Int) : Flow<FrameInfoWithAction> {

    override suspend fun collect(collector: FlowCollector<FrameInfoWithAction>) {
        upstream.collect(MapCollector(collector, items, labels, index))
    }

    private class MapCollector(
        private val collector: FlowCollector<FrameInfoWithAction>, val items: List<FrameJson>,
        val labels: List<ChartLayoutJson>, val index: Int
    ) : FlowCollector<NetworkUserAction> {
        override suspend fun emit(value: NetworkUserAction) {
            // Every action, including UPDATE and NOOP, gets the flag true and the same list
            // references.
            collector.emit(FrameInfoWithAction(items, labels, value, true, index))
        }

    }
}
