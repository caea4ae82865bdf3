package app.chart.prelayout

import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.chart.FrameJson

/**
 * Chart frames and layouts together with the index of the selected chart.
 */
data class ChartPreData(
    val frames: List<FrameJson>,
    val layouts: List<ChartLayoutJson>,
    val selectedChart: Int,
)
