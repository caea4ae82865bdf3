package app.home

import app.chart.scanstate.FrameInfoWithAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * The step of NetworkChartFlatMap's playback: each frame is emitted, then held for 1.5 s, the same
 * hold-back HomeViewModel gives chart actions, before the next one may follow. The last frame (its
 * play button state set) is not held: the pause that follows it is held back already.
 */
fun ChartPlayDelayCoroutine(): suspend FlowCollector<FrameInfoWithAction>.(FrameInfoWithAction) -> Unit = { frame ->
    emit(frame)
    if (!frame.playAnimationButtonState) delay(1500L)
}
