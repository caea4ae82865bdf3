/*
 * Builds a chart's bar segment views once the chart has been measured. It takes the space left
 * after the two labels and a 20dp margin, then sizes one bottom-aligned view per data value. Each
 * view is colored by light or dark mode and registered in both the container and barViews.
 */
package app.network.chart

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import app.network.chart.NetworkBarView.BarViewModel

class BarLayoutListener(
    val chart: NetworkBarView,
    val viewModel: BarViewModel
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Global layout fires repeatedly, so the listener removes itself first and the bars are
        // built only once.
        chart.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val totalHeight = chart.height.toFloat()
        val labelHeight = chart.labelText.height + chart.valueText.height
        chart.availableHeightPx =
            totalHeight - (labelHeight + DeviceUtils.dpToPx(20, chart.context))

        viewModel.data.forEachIndexed { index, value ->
            val barView = View(chart.context).apply {
                // For stacked data this adds to the model's filledHeight, so segments must be
                // visited in data order.
                val safeHeight = viewModel.computeBarHeight(chart.availableHeightPx, value.toFloat())
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, safeHeight).apply {
                    gravity = Gravity.BOTTOM
                }
                background = context?.let {
                    if (DeviceStatus.isDarkModeEnabled(it)) {
                        viewModel.darkDrawables
                    } else {
                        viewModel.lightDrawables
                    }
                }?.get(index)
            }

            // Inserting at child position 0 draws later, taller stacked segments behind earlier
            // ones, so every segment stays visible.
            chart.barContainer.addView(barView, 0)
            // barViews keeps data order even though the container's child order is reversed.
            chart.barViews.add(index, barView)
        }
    }
}
