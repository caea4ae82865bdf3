/*
 * Tests the card's state reducer by wrapping each user action, the frames and a one-chart layout
 * in a NetworkChartEvent and reducing it into a new NetworkChartScanState. toInteractionNetwork
 * then turns that state into what the card shows. The first test covers moving through the frames:
 * limits at both ends, play and pause, and what an update does to the shown index. The second
 * covers how one frame's rows are picked and ordered by the layout, the label for today, and the
 * fallback when the used row has no values.
 */
package com.daldedex.novid.home.views.network

import app.chart.prelayout.ChartPreData
import app.chart.scanstate.NetworkChartScanState
import app.chart.scanstate.NetworkUserAction
import app.home.interactions.NetworkChartEvent
import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.ChartLegendJson
import com.daldedex.novid.network.data.chart.FrameJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.OffsetDateTime

/** The rules of the card's state: moving through the frames and what one frame shows. */
class NetworkChartStateTest {

    /**
     * A legend for the given data row; only the row number and its label differ between legends.
     */
    private fun legend(row: Int) = ChartLegendJson(row, "#FFFFFF", "#000000", "row $row", "")

    /** Bars 1 and 0, in that order, of data rows 0 and 2. */
    private val layout = ChartLayoutJson("c", "C", true, false, "", "", "", listOf(0, 1), listOf(1, 0), null,
        listOf(legend(0), legend(2)))

    /**
     * Builds count frames, each a day after the one before, with the last dated now. Frame i holds
     * rows [i, 2] and [3, 4], so for frames(3) frame 0 is two days old with row 0 = [0, 2], and
     * frame 2 is today with row 0 = [2, 2].
     */
    private fun frames(count: Int) = List(count) {
        FrameJson(OffsetDateTime.now().minusDays((count - 1 - it).toLong()), listOf(listOf(it, 2), listOf(3, 4)))
    }

    /**
     * By default it passes the state's own frames, so a plain UPDATE sends the same frames again.
     */
    private fun NetworkChartScanState.on(action: NetworkUserAction, frames: List<FrameJson> = this.frames) =
        reduce(NetworkChartEvent(ChartPreData(frames, listOf(layout), 0), action))

    /**
     * Starts paused and empty and then gets three frames, so it shows index 2, the newest.
     */
    private val start = NetworkChartScanState(emptyList(), emptyList(), NetworkUserAction.PAUSE, 0, true, 0, false)
        .on(NetworkUserAction.UPDATE, frames(3))

    @Test
    fun stepsStayWithinTheFramesAndNewFramesShowTheNewest() {
        assertEquals(2, start.displayedIndex)
        // NEXT on the last frame stays at 2. Three PREVIOUS steps from 2 stop at 0, because the
        // third one cannot go below the first frame.
        assertEquals(2, start.on(NetworkUserAction.NEXT).displayedIndex)
        val first = start.on(NetworkUserAction.PREVIOUS).on(NetworkUserAction.PREVIOUS).on(NetworkUserAction.PREVIOUS)
        assertEquals(0, first.displayedIndex)

        // The same frames again (a chart switch) keep the shown one; new frames show the newest.
        assertEquals(0, first.on(NetworkUserAction.UPDATE).displayedIndex)
        assertEquals(3, first.on(NetworkUserAction.UPDATE, frames(4)).displayedIndex)

        // PLAY starts again from frame 0, and playButtonState is false while playing. After NEXT
        // and PAUSE, the shown index is 1, the button state is true again and animateChart is off.
        val playing = start.on(NetworkUserAction.PLAY)
        assertEquals(0, playing.displayedIndex)
        assertFalse(playing.playButtonState)
        val paused = playing.on(NetworkUserAction.NEXT).on(NetworkUserAction.PAUSE)
        assertEquals(1, paused.displayedIndex)
        assertTrue(paused.playButtonState)
        assertFalse(paused.animateChart)
    }

    @Test
    fun shownFrameFollowsBarOrderAndLegendRowsAndNamesToday() {
        val today = start.toInteractionNetwork()
        assertEquals("PLACEHOLDER_NETWORKCHART_DATE_TODAY", today.date)
        // Frame 2 holds rows [2, 2] and [3, 4]; row 2 is missing and counts as 0.
        assertEquals(listOf(listOf(2, 0), listOf(2, 0)), today.currentData)
        assertFalse(today.showChartFallbackState)
        // isLast is true because index 2 is the newest of the three frames.
        assertTrue(today.isLast)

        val yesterday = start.on(NetworkUserAction.PREVIOUS).toInteractionNetwork()
        // Any frame before the newest gets a real date instead of the label for today.
        assertTrue(yesterday.date != today.date)
        // Frame 1 has row 0 = [1, 2]. Bar 1 gives 2 and bar 0 gives 1, and each is paired with 0
        // for the missing row 2. So the outer list runs over bars and the inner list over legend
        // rows.
        assertEquals(listOf(listOf(2, 0), listOf(1, 0)), yesterday.currentData)

        // Row 0, the only legend row present in the data, is all zeros, and row 1 = [5, 5] is not
        // a legend row. The card therefore shows its fallback and the share-invites button.
        val noValues = List(2) { FrameJson(OffsetDateTime.now(), listOf(listOf(0, 0), listOf(5, 5))) }
        val empty = start.on(NetworkUserAction.UPDATE, noValues).toInteractionNetwork()
        assertTrue(empty.showChartFallbackState)
        assertTrue(empty.showShareInvitesButton)
    }
}
