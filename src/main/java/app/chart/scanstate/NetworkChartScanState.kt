package app.chart.scanstate

import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.chart.FrameJson
import org.threeten.bp.OffsetDateTime

/**
 * Holds the state of scanning throughout the charts, specifically manages where in the stream of
 * [frames] the id of the chart being represented/animated is
 */
data class NetworkChartScanState (
    val frames: List<FrameJson>,
    val layouts: List<ChartLayoutJson>,
    val networkUserAction: NetworkUserAction,
    /**
     * The index in the stream of frames that should be displayed
     */
    val displayedIndex: Int,
    /**
     * If this is displaying the play button in the chart
     */
    val playButtonState: Boolean,
    /**
     * The index of the selected chart
     */
    val selectedChart: Int,
    val animateChart: Boolean,
) {
    /**
     * If the user has reached the start point of the animation
     */
    val hasReachedAnimationStart: Boolean = displayedIndex <= 0

    /**
     * If the user has reached the endpoint of the animation
     */
    val hasReachedAnimationEnd: Boolean = displayedIndex >= frames.lastIndex

    /**
     * The current frame in the animation
     */
    val currentFrame: FrameJson = if (frames.isEmpty()) {
        // With no frames, an empty-list frame stamped with the current time stands in.
        FrameJson(OffsetDateTime.now(), listOf())
    } else {
        // The index is clamped: -3 shows the first frame and, with 5 frames, 9 shows the last.
        if (hasReachedAnimationStart) {
            frames.first()
        } else if (hasReachedAnimationEnd) {
            frames.last()
        } else {
            // Reached only for indices 1 until lastIndex, so this never goes out of bounds.
            frames[displayedIndex]
        }
    }
}
