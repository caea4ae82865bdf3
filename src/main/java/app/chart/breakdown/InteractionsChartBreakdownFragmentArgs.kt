/*
 * Carries one epoch-day value into the breakdown screen, with -1 meaning no date was given, and
 * rebuilds it from a navigation Bundle.
 */
package app.chart.breakdown

import android.os.Bundle
import androidx.navigation.NavArgs

data class InteractionsChartBreakdownFragmentArgs(
    val interactionsDate: Long = -1L
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InteractionsChartBreakdownFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader =
                InteractionsChartBreakdownFragmentArgs::class.java.classLoader
            // A missing key yields -1, the same as the constructor default.
            val __interactionsDate : Long = if (bundle.containsKey("interactionsDate")) {
                bundle.getLong("interactionsDate")
            } else {
                -1L
            }
            return InteractionsChartBreakdownFragmentArgs(__interactionsDate)
        }
    }
}
