/*
 * Shows one labeled bar of the network chart, made of stacked or overlaid segment views inside
 * barContainer. BarViewModel turns a bar's data into segment heights, rounded drawables and
 * formatted labels. BarLayoutListener creates the segments after layout, and BarAnimationListener
 * later animates their heights and the value text.
 */
package app.network.chart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.daldedex.novid.R
import kotlin.math.abs

class NetworkBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Filled in data order by BarLayoutListener and read by index in BarAnimationListener.
     */
    val barViews = mutableListOf<View>()

    /**
     * Passed to formatValue as a cap; larger values are shown as the cap with a trailing "+".
     */
    var maxLabelValue: Int? = null

    val valueText: TextView
    val labelText: TextView
    val barContainer: FrameLayout

    /**
     * Set by BarLayoutListener to the chart height minus both labels and a 20dp margin.
     */
    var availableHeightPx: Float = 0f
    var index: Int = 0
    var animators: List<ValueAnimator> = listOf()
    var barViewModel: BarViewModel? = null

    init {
        val view = inflate(context, R.layout.network_chart_bar, this)
        valueText = view.findViewById(R.id.value_text)
        labelText = view.findViewById(R.id.label_text)
        barContainer = view.findViewById(R.id.bar_container)
    }

    fun setSubset(subset: Boolean) {
        // no-op
    }

    data class BarViewModel(
        val index: Int,
        val data: List<Int>,
        var maxHeight: Float,
        var showYou: Boolean?,
        val isSubsets: Boolean,
        val cornerRadiusPx: Float,
        val lightModeColors: List<String>,
        val darkModeColors: List<String>
    ) {
        val sum: Int = data.sum()
        val maxValue: Int = data.maxOrNull() ?: 0
        val scaleValue: Int = if (isSubsets) maxValue else sum

        /**
         * Running total of stacked segments, carried from one computeBarHeight call to the next.
         */
        var filledHeight = 0f
        val lightDrawables = lightModeColors.mapIndexed { index, color ->
            createBarDrawable(color, cornerRadiusFor(index))
        }
        val darkDrawables = darkModeColors.mapIndexed { index, color ->
            createBarDrawable(color, cornerRadiusFor(index))
        }

        /**
         * Example for stacked data with maxHeight 10 and barHeight 200: segments 3 then 4 give 60
         * and then 140, because the second segment uses the total of 7.
         */
        fun computeBarHeight(barHeight: Float, segment: Float): Int {
            return when {
                // A single segment above maxHeight fills the whole available height.
                segment > maxHeight -> barHeight.toInt()
                else -> {
                    // Stacked segments grow from the running total, capped at maxHeight
                    val value = if (isSubsets) segment else {
                        filledHeight += segment
                        if (filledHeight > maxHeight) {
                            filledHeight = maxHeight
                        }
                        filledHeight
                    }
                    ((value / maxHeight) * barHeight).toInt()
                }
            }
        }

        fun formatValue(value: Int, max: Int?): String {
            // Example: value 150 with max 99 shows "99+".
            val cappedValue = if (max != null && value > max) max else value
            val display = when {
                // 1500 shows "1.5k", 12345 shows "12k"; the sign is dropped in both k forms.
                abs(cappedValue) in 1000..9999 -> "%.1f".format(abs(cappedValue).toFloat() / 1000) + "k"
                abs(cappedValue) >= 10000 -> "${abs(cappedValue) / 1000}k"
                else -> cappedValue.toString()
            }
            return if (max != null && value > max) "$display+" else display
        }

        /**
         * The radii pairs are top-left, top-right, bottom-right and bottom-left, so only the top
         * corners are rounded.
         */
        fun createBarDrawable(color: String, radius: Float): Drawable =
            ShapeDrawable(
                RoundRectShape(
                    floatArrayOf(
                        radius,
                        radius,
                        radius,
                        radius,
                        0f,
                        0f,
                        0f,
                        0f
                    ), null, null
                )
            ).apply {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                paint?.color = Color.parseColor(color)
            }

        fun cornerRadiusFor(index: Int): Float =
            when {
                // The top corners are rounded for the last segment, for a segment that is the only
                // nonzero value, and for every segment of a subset bar.
                index == data.size - 1 -> cornerRadiusPx
                data[index] > 0 && data.toMutableList().apply { removeAt(index) }.sum() == 0 -> cornerRadiusPx
                isSubsets -> cornerRadiusPx
                else -> 0f
            }
    }
}
