/*
 * Expands one chart state into the states that should be emitted. A PLAY state becomes one timed
 * state per frame, paced by ChartPlayDelayCoroutine, and any other state becomes a one-element
 * flow. emitAll suspends the receiving collector until the whole sequence has been delivered.
 */
package app.home

import app.chart.scanstate.FrameInfoWithAction
import app.chart.scanstate.NetworkUserAction
import com.daldedex.novid.network.data.chart.FrameJson
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transform

// While playing, steps through every frame; any other action re-emits the current state.
suspend fun FlowCollector<FrameInfoWithAction>.NetworkChartFlatMap(
    chartState: FrameInfoWithAction, index: Int, items: List<FrameJson>
) {
    val flow = if (chartState.networkUserAction == NetworkUserAction.PLAY) {
        // The count comes from chartState.frames, but the final flag is keyed to items.lastIndex.
        // With three frames and lastIndex 2, the states are PLAY/false, NEXT/false and NEXT/true.
        List(chartState.frames.size) {
            when (it) {
                // Index 0 is matched first, so a single frame yields one PLAY/false state.
                0 -> FrameInfoWithAction(
                    chartState.frames, chartState.layouts, NetworkUserAction.PLAY, false, selectedChart = index)
                items.lastIndex -> FrameInfoWithAction(
                    chartState.frames, chartState.layouts, NetworkUserAction.NEXT, true, index)
                else -> FrameInfoWithAction(
                    chartState.frames, chartState.layouts, NetworkUserAction.NEXT, false, index)
            }
        }.asFlow().transform(ChartPlayDelayCoroutine())
    } else {
        flowOf(chartState)
    }

    emitAll(flow)
}
