package app.home.interactions

import app.chart.prelayout.ChartPreData
import app.chart.scanstate.NetworkUserAction

/**
 * One user action together with the chart data it applies to.
 */
data class NetworkChartEvent(
    val chartData: ChartPreData,
    val action: NetworkUserAction,
)
