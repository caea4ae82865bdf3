package app.network.chart

import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.ChartLegendJson

data class InteractionNetwork(
    val selectedIndex: Int,
    val layouts: List<ChartLayoutJson>,
    val date: String,
    val currentData: List<List<Int>>,
    val isFirst: Boolean,
    val isLast: Boolean,
    val isPlayButtonEnabled: Boolean,
    val animateNetworkChart: Boolean,
    val showShareInvitesButton: Boolean,
    val showChartFallbackState: Boolean
) {
    /**
     * selectedIndex must be a valid index into layouts, or construction throws.
     */
    val selectedLayout: ChartLayoutJson = layouts[selectedIndex]

    val legend: List<ChartLegendJson> = selectedLayout.legend

    val legendSize: Int = legend.size

    val hasNavigation = !isFirst || !isLast

    val showYou: Boolean? = selectedLayout.showYou

    val maxHeight: Int? = selectedLayout.maxHeight

    val isSubsets: Boolean = selectedLayout.isSubsets

    fun computeMaxBarValue(): Int {
        val calculated = when {
            // Subsets scale to the largest single value and stacks to the largest row sum. An
            // empty inner list throws here.
            isSubsets -> currentData.maxOfOrNull { it.max() }
            else -> currentData.maxOfOrNull { it.sum() }
        }

        // No data or zero becomes 1 so later divisions never divide by zero.
        val value = calculated?.takeIf { it != 0 } ?: 1

        maxHeight?.let {
            if (value > it) return it
        }

        return value
    }

}
