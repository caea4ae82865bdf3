/*
 * Holds mutable display state for a chart: whether data exists, the chosen layout and date, label
 * size, the animation flag and the per-bar models.
 */
package app.network.chart

import com.daldedex.novid.network.data.ChartLayoutJson

class ChartUiState {

    enum class UpdateType {
        UNINITIALIZED, NEW_CHART_SELECTED, NO_VALUES, DATA_UPDATED
    }

    var hasData: Boolean = false
    var layout: ChartLayoutJson? = null
    var date: String? = null
    var labelSize: Int = 13
    var animateChart: Boolean = false
    var barModels: List<NetworkBarView.BarViewModel> = emptyList()

}
