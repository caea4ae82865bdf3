/*
 * Renders a horizontal bar chart of daily interaction counts, or a fallback text view when there
 * is nothing to show. Callers pass a list to setData, which stores it and runs updateChart inside
 * a catch that reports any exception to Crashlytics. On the first chart pass, updateChart builds
 * one InteractionBarView per entry and chains them across the wrapper with a ConstraintSet. Later
 * passes only rebind the existing bars by index. The bars list carries state from one pass to the
 * next and is cleared whenever the fallback is shown.
 */
package com.daldedex.novid.home.views.interactions

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.audio.DeviceUtils
import app.home.chart.BarClickListener
import app.home.chart.InteractionBarView
import com.daldedex.novid.R
import app.interactions.model.DailyInteraction
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import java.util.Collections
import org.threeten.bp.OffsetDateTime

class InteractionsChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Later passes look up bars by the index of each data entry, so they rely on data having no
     * more entries than bars.
     */
    private val bars: MutableList<InteractionBarView> = mutableListOf()

    private var data: List<ValueWithLabel<DailyInteraction>> = emptyList()
    var barClickListener: ((DailyInteraction) -> Unit)? = null

    private lateinit var preferences: SharedPreferences

    init {
        inflate(context, R.layout.interactions_chart, this)

        // Obtains the Firebase Analytics instance
        Firebase.analytics
        // The fallback is visible from inflation, so it shows before setData is first called.
        findViewById<ConstraintLayout>(R.id.chart_fallback_text).visibility = View.VISIBLE
    }

    /**
     * Input for one bar: criticalValue and totalValue set its two heights, and label and textBold
     * set its caption; rawValue travels with the entry into BarClickListener.
     */
    data class ValueWithLabel<T>(
        val criticalValue: Int,
        val totalValue: Int,
        val label: String,
        val textBold: Boolean,
        val rawValue: T
    )

    fun updateChart() {

        val constraintChartWrapper = findViewById<ConstraintLayout>(R.id.constraint_chart_wrapper)

        val baselineView = findViewById<View>(R.id.chart_baseline)

        val chartFallbackText = findViewById<ConstraintLayout>(R.id.chart_fallback_text)

        /**
         * This is 0 until the wrapper has been laid out, and every bar created then gets width 0.
         */
        val wrapperWidth = constraintChartWrapper.width

        preferences = DeviceUtils.getPrefs(context)

        /**
         * True when every totalValue is 0, and also when data is empty.
         */
        val isNoInfoAvailable = data.none { it.totalValue != 0 }
        val dateOfRegistration =
            DeviceUtils.parseDateTime(preferences.getString("userIdRegisteredDateTime", "NONE"))
        /**
         * A null parse result turns this false through the elvis; a missing key falls back to the
         * "NONE" default string.
         */
        val isSignupLongEnoughForHeat = dateOfRegistration?.isBefore(OffsetDateTime.now().minusDays(1)) ?: false

        /**
         * The chart is drawn when there is data and either some non-zero total or a registration
         * more than a day old. For example, seven zero days still draw flat bars for a user
         * registered two days ago, but the same data shows the fallback for a user registered an
         * hour ago.
         */
        if (data.isNotEmpty() && (!isNoInfoAvailable || isSignupLongEnoughForHeat)) {

            val values: List<Float> = data.map { it.totalValue.toFloat() }
            // data is non-empty in this branch, so Collections.max always has a value to return.
            var max = Collections.max(values)

            // With all totals at 0, dividing by 1 instead of 0 makes every ratio 0, so every bar
            // gets the 0.15 floor.
            if (max == 0F) {
                max = 1F
            }

            if (bars.isNotEmpty()) {

                // Bars already exist: only rebind their values
                data.forEachIndexed { i, bar ->
                    bars[i].setOnClickListener(BarClickListener(this, bar))
                    // Each height maps 0..max onto 0.15..0.85. For example, with max 20, a total
                    // of 10 gives 10/20*0.7+0.15 = 0.5, and a critical value of 5 gives 0.325.
                    bars[i].bind(
                        bar.label,
                        bar.totalValue.toString(),
                        bar.criticalValue.toFloat() / max * 0.7 + 0.15,
                        bar.totalValue.toFloat() / max * 0.7 + 0.15,
                        bar.textBold
                    )
                }

            } else {
                // First layout: create one bar per entry and chain them horizontally
                constraintChartWrapper.removeAllViews()

                data.forEach {

                    val bar = InteractionBarView(context)

                    bar.setOnClickListener(BarClickListener(this, it))

                    bar.id = View.generateViewId()

                    bar.layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )

                    // Each bar takes a seventh of the wrapper width measured above.
                    bar.layoutParams.width = wrapperWidth / 7

                    constraintChartWrapper.addView(bar)

                    bars.add(bar)
                }


                data.forEachIndexed { i, bar ->
                    bars[i].bind(
                        bar.label,
                        bar.totalValue.toString(),
                        bar.criticalValue.toFloat() / max * 0.7 + 0.15,
                        bar.totalValue.toFloat() / max * 0.7 + 0.15,
                        bar.textBold
                    )
                }

                val set = ConstraintSet()
                set.clone(constraintChartWrapper)

                // Ids follow data order, so the first entry becomes the leftmost bar.
                val chainIds = bars.map { it.id }.toIntArray()

                with(set) {
                    // Spreading the chain between the parent's left and right edges spaces the
                    // bars evenly; the null weights leave sizes to the layout params.
                    createHorizontalChain(
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        chainIds,
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                }

                // The set was cloned after every bar was added, so it holds constraints for all
                // the chain ids it now applies.
                set.applyTo(constraintChartWrapper)

                // Re-add the baseline view so it is drawn in front of the newly added bars.
                baselineView?.let { constraintChartWrapper.addView(it) }
            }

        } else {

            constraintChartWrapper.removeAllViews()
            // Clearing bars makes the next chart pass rebuild the views instead of rebinding ones
            // that were just removed.
            bars.clear()
            constraintChartWrapper.addView(chartFallbackText)
        }
    }

    fun setData(values: List<ValueWithLabel<DailyInteraction>>) {
        this.data = values
        try {
            updateChart()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

}
