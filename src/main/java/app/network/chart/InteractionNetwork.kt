/*
 * An immutable snapshot of the network chart screen. Properties of the selected layout are derived
 * once at construction, and computeMaxBarValue gives the value used as the top of the bar scale.
 */
package app.network.chart

import com.daldedex.novid.network.data.ChartLayoutJson
import com.daldedex.novid.network.data.ChartLegendJson

data class InteractionNetwork(
    @JvmField val selectedIndex: Int,
    @JvmField val layouts: List<ChartLayoutJson>,
    @JvmField val date: String,
    @JvmField val currentData: List<List<Int>>,
    @JvmField val isFirst: Boolean,
    @JvmField val isLast: Boolean,
    @JvmField val isPlayButtonEnabled: Boolean,
    @JvmField val animateNetworkChart: Boolean,
    @JvmField val showShareInvitesButton: Boolean,
    @JvmField val showChartFallbackState: Boolean
) {
    /**
     * Construction throws if selectedIndex is outside layouts.
     */
    @JvmField
    val selectedLayout: ChartLayoutJson = layouts[selectedIndex]

    @JvmField
    val legend: List<ChartLegendJson> = selectedLayout.legend

    val legendSize: Int = legend.size

    @JvmField
    val hasNavigation = !isFirst || !isLast

    val showYou: Boolean? = selectedLayout.showYou

    val maxHeight: Int? = selectedLayout.maxHeight

    val isSubsets: Boolean = selectedLayout.isSubsets

    fun computeMaxBarValue(): Int {
        val calculated = when {
            // An empty currentData yields null, but each inner list must be non-empty or max()
            // throws.
            isSubsets -> currentData.maxOfOrNull { it.max() }
            else -> currentData.maxOfOrNull { it.sum() }
        }

        // Null or zero becomes 1, so the scale is never zero.
        val value = calculated?.takeIf { it != 0 } ?: 1

        maxHeight?.let {
            // Example: a computed 120 with maxHeight 100 returns 100.
            if (value > it) return it
        }

        return value
    }

}
