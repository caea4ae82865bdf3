/*
 * Bundles chart frames and layouts with a user action, the play-button state and the selected
 * chart index.
 */
package app.chart.scanstate

import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.chart.FrameJson

data class FrameInfoWithAction(
    val frames: List<FrameJson>,
    val layouts: List<ChartLayoutJson>,
    val networkUserAction: NetworkUserAction,
    val playAnimationButtonState: Boolean,
    val selectedChart: Int
)
