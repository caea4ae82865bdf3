package app.chart.scanstate

import app.home.interactions.NetworkChartEvent
import app.network.chart.InteractionNetwork
import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.chart.FrameJson
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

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

    /**
     * The index of the chart this state was built for
     */
    val chartIndex: Int = selectedChart

    /**
     * Applies one user action to the frames and layouts carried by [event]. UPDATE shows the
     * newest frame, unless the frames are unchanged (a chart switch keeps the shown date). PLAY
     * starts again at the first frame and RESUME from the shown one; both disable the play button
     * until PAUSE. NEXT and PREVIOUS step one frame within the stream.
     */
    fun reduce(event: NetworkChartEvent): NetworkChartScanState {
        val data = event.chartData
        // Every action but NOOP takes the event's frames, layouts and chart.
        val next = copy(
            frames = data.frames,
            layouts = data.layouts,
            networkUserAction = event.action,
            selectedChart = data.selectedChart,
            animateChart = true
        )
        return when (event.action) {
            NetworkUserAction.UPDATE -> next.copy(
                displayedIndex = if (data.frames == frames) displayedIndex else data.frames.lastIndex
            )
            NetworkUserAction.PLAY -> next.copy(displayedIndex = 0, playButtonState = false)
            NetworkUserAction.RESUME -> next.copy(playButtonState = false)
            NetworkUserAction.PAUSE -> next.copy(playButtonState = true, animateChart = false)
            NetworkUserAction.NEXT -> next.copy(displayedIndex = (displayedIndex + 1).coerceAtMost(data.frames.lastIndex))
            NetworkUserAction.PREVIOUS -> next.copy(displayedIndex = (displayedIndex - 1).coerceAtLeast(0))
            NetworkUserAction.NOOP -> this
        }
    }

    /**
     * The selected layout's values of one frame, one list per bar in the layout's barOrder, each
     * holding the value of every legend entry's data row. Missing values count as 0.
     */
    private fun chartValues(frame: FrameJson, layout: ChartLayoutJson): List<List<Int>> =
        layout.barOrder.map { bar ->
            layout.legend.map { legend -> frame.data.getOrNull(legend.dataIndex)?.getOrNull(bar) ?: 0 }
        }

    /**
     * The shown frame as the chart card renders it. Today's date is given as a placeholder that
     * the card replaces with its own text; the fallback state (with the invite button) is shown
     * when no frame holds a value above 0 for the selected chart.
     */
    fun toInteractionNetwork(): InteractionNetwork {
        val layout = layouts[selectedChart]
        val day = currentFrame.timeStamp.atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        val date = if (day == LocalDate.now()) {
            "PLACEHOLDER_NETWORKCHART_DATE_TODAY"
        } else {
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(day)
        }
        val isEmpty = frames.all { frame -> chartValues(frame, layout).all { bar -> bar.all { it <= 0 } } }
        return InteractionNetwork(
            selectedChart,
            layouts,
            date,
            chartValues(currentFrame, layout),
            hasReachedAnimationStart,
            hasReachedAnimationEnd,
            playButtonState,
            animateChart,
            isEmpty,
            isEmpty
        )
    }
}
