/*
 * Animates one bar of a NetworkBarView as a ValueAnimator runs. Each tick sets that bar's pixel
 * height and moves the chart's value label between the old and new scale values. The bar is read
 * from chart.barViews by index, so BarLayoutListener must have filled that list before the
 * animation starts.
 */
package app.network.chart

import android.animation.ValueAnimator
import app.network.chart.NetworkBarView.BarViewModel

class BarAnimationListener(
    val chart: NetworkBarView,
    val index: Int,
    val oldValues: BarViewModel,
    val newValues: BarViewModel,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val view = chart.barViews[index]
        val params =
            view.layoutParams

        // animatedValue is cast to Float, so the animator must produce float values; they become
        // the bar height in pixels.
        params.height =
            (animation.animatedValue as Float).toInt()
        view.layoutParams =
            params

        // The default bar shows no number when the new model's showYou is false.
        chart.valueText.text =
            if (chart.index == NetworkBarView.DEFAULT_INDEX && newValues.showYou == false) {
                ""
            } else {
                when {
                    newValues.scaleValue > oldValues.scaleValue -> {
                        // Example: old 10, new 30, fraction 0.5 gives 10 + (0.5 * 20).toInt() =
                        // 20.
                        newValues.formatValue(
                            oldValues.scaleValue + (animation.animatedFraction * (newValues.scaleValue - oldValues.scaleValue)).toInt(),
                            chart.maxLabelValue
                        )
                    }

                    newValues.scaleValue < oldValues.scaleValue -> {
                        newValues.formatValue(
                            oldValues.scaleValue - (animation.animatedFraction * (oldValues.scaleValue - newValues.scaleValue)).toInt(),
                            chart.maxLabelValue
                        )
                    }

                    else -> {
                        // Equal scale values leave the current text unchanged.
                        chart.valueText.text
                    }
                }
            }
    }
}
