package com.daldedex.novid.home.views.network

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import app.audio.DeviceUtils
import app.network.chart.BarAnimationListener
import app.network.chart.BarLayoutListener
import app.network.chart.ChartUiState
import app.network.chart.NetworkBarView
import app.network.chart.InteractionNetwork

import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.util.concurrent.TimeUnit

/**
 * Horizontal layout that draws one NetworkBarView per data column inside a constraint wrapper. It
 * rebuilds the bars when a new chart is selected and animates their heights when the data changes.
 */
class NetworkChart : LinearLayout {
    /** The chart wrapper which contains all of the bars and the chart 'baseline'. */
    private lateinit var chartWrapper: ConstraintLayout

    /** The chart 'baseline' provides an "x axis" for the chart. */
    private lateinit var chartBaseline: View

    /** A holder for the imported chart json. */
    private val chartState = ChartUiState()

    /** The list of bar views to display. */
    private val barViews = mutableListOf<NetworkBarView>()

    /** The size of bar corner radius. Note this can be changed when the view is created. */
    var barCornerRadiusPx: Float = 0f

    companion object {
        /** Default chart animation duration. */
        private val animationDuration = TimeUnit.SECONDS.toMillis(1)
    }

    /**
     * Only the constructor that takes attributes exists, so this chart can only be created from a
     * layout. The default style attribute is 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        // Inflating with this view as the root attaches network_chart's children here, so the
        // lookups below find the wrapper and the baseline.
        val rootView = inflate(context, R.layout.network_chart, this)
        chartWrapper = rootView.findViewById(R.id.constraint_chart_wrapper)
        chartBaseline = rootView.findViewById(R.id.chart_baseline)

        Firebase.analytics
        val app = context.applicationContext as NovidApplication
        app.getEncryptedPreferences()

        // Convert the default radius to pixels for bar corner radius
        barCornerRadiusPx = DeviceUtils.dpToPx(4, context)
    }

    /**
     * Cancel all animations on all bar views.
     */
    fun cancelAnimations() {
        // end() rather than cancel() jumps each running animator to its final value. A bar
        // therefore never stays at a half-animated height when new data arrives.
        barViews.forEach { barView ->
            barView.animators.forEach { animator ->
                if (animator.isRunning) {
                    animator.end()
                }
            }
        }
    }

    /**
     * Set the relevant data for the chart view. Refer to [UpdateType] for list
     * of allowed updates.
     */
    fun setData(data: InteractionNetwork) {
        // Preload some state for view.
        chartState.layout = data.selectedLayout
        chartState.animateChart = data.isSubsets
        chartState.labelSize = data.currentData.size
        chartState.barModels = data.currentData.mapIndexed { index, list ->
            NetworkBarView.BarViewModel(
                    index, list, data.computeMaxBarValue().toFloat(), data.showYou,
                    data.isSubsets, barCornerRadiusPx,
                    data.legend.map { it.lightModeColor },
                    data.legend.map { it.darkModeColor }
            )
        }
        "Max height is now: ${data.computeMaxBarValue()}"
        // The layout's chartId is compared with the stored date before the date is overwritten.
        // The first call after a chart switch is NEW_CHART_SELECTED; later calls with the same id
        // give DATA_UPDATED or NO_VALUES.
        val updateType = with(chartState) {
            // First check if it's a new chart or not.
            val hadSameDate = layout?.chartId == date
            // Do some checking and setting the date value.
            if (layout?.chartId != date) {
                date = layout?.chartId
            }
            when {
                // hasData becomes true only after bars are built, so until then every call
                // rebuilds, whatever the id.
                !hasData -> ChartUiState.UpdateType.UNINITIALIZED
                !hadSameDate -> ChartUiState.UpdateType.NEW_CHART_SELECTED
                barModels.isNotEmpty() -> {
                    ChartUiState.UpdateType.DATA_UPDATED
                }
                else -> ChartUiState.UpdateType.NO_VALUES
            }
        }
        // Before doing anything, cancel any in flight animations.
        cancelAnimations()
        when (updateType) {
            ChartUiState.UpdateType.UNINITIALIZED,
            ChartUiState.UpdateType.NEW_CHART_SELECTED -> {
                // Preload some values
                val availableWidth = chartWrapper.width
                // Remove all children and re-add them.
                chartWrapper.removeAllViews()
                barViews.clear()
                // Each column gets a fresh view with a generated id, which the ConstraintSet chain
                // below refers to.
                chartState.barModels.forEachIndexed { index, bar ->
                    val barView = NetworkBarView(context).apply {
                        id = View.generateViewId()
                        this.index = index
                        layoutParams = ConstraintLayout.LayoutParams(
                                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                                ConstraintLayout.LayoutParams.MATCH_PARENT
                        )
                        with(layoutParams) {
                            // The wrapper width, read before the views were removed, is split
                            // evenly: 600 px over 6 labels gives 100 px each. Before the first
                            // layout the width is 0.
                            width = availableWidth / chartState.labelSize
                        }
                        setSubset(chartState.animateChart)
                        barViewModel = bar
                        maxLabelValue = chartState.layout?.maxHeight
                    }
                    barView.barViewModel?.let { barModel ->
                        with(barView) {
                            // Column 0 shows the "you" label; the other columns show their index.
                            labelText.text =
                                    if (index > 0) "${index}" else context.getString(R.string.network_chart_label_you)
                            // Column 0's value is left blank when showYou is false.
                            valueText.text = if (index == 0 && barModel.showYou == false) {
                                ""
                            } else {
                                barModel.formatValue(barModel.scaleValue, maxLabelValue)
                            }
                        }
                        // Inner bars are cleared here, and the model is handed to a global layout
                        // listener to use once the view is laid out.
                        barView.barContainer.removeAllViews()
                        barView.barViews.clear()
                        barView.viewTreeObserver
                                .addOnGlobalLayoutListener(
                                        BarLayoutListener(barView, barModel)
                                )
                    }
                    chartWrapper.addView(barView)
                    barViews.add(barView)
                }
                // Cloning after all bars are added captures their ids. A spread chain between the
                // parent's left and right edges spaces the bars evenly.
                val chainBarViews = ConstraintSet().apply {
                    clone(chartWrapper)
                    // We handle creating a chain here to properly evenly distribute bar views. A
                    // chain takes two bars or more; a single bar is centred, as a chain would.
                    if (barViews.size > 1)
                        createHorizontalChain(
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.LEFT,
                                ConstraintSet.PARENT_ID,
                                ConstraintSet.RIGHT,
                                barViews.map { it.id }.toIntArray(),
                                null,
                                ConstraintSet.CHAIN_SPREAD)
                    else barViews.forEach { centerHorizontally(it.id, ConstraintSet.PARENT_ID) }
                }
                // Apply the constraints for bar views
                chainBarViews.applyTo(chartWrapper)
                // Add the baseline
                chartWrapper.addView(chartBaseline)
                // Set only after a full rebuild, so later calls with the same chartId take the
                // update path.
                chartState.hasData = true
            }
            ChartUiState.UpdateType.NO_VALUES -> {
                // Remove any bar view children and don't add any baseline either. The next data
                // rebuilds the bars.
                chartWrapper.removeAllViews()
                barViews.clear()
                chartState.hasData = false
            }
            ChartUiState.UpdateType.DATA_UPDATED -> {
                // barModels must have at least as many entries as barViews, or the indexing below
                // throws.
                if (!data.animateNetworkChart) {
                    barViews.forEachIndexed { index, barView ->
                        // Assign the new view model without animating.
                        barView.barViewModel = chartState.barModels[index]
                    }
                    return
                }
                barViews.forEachIndexed { barIndex, barView ->
                    // Animate from the current bar heights to the new values,
                    // then store the new view model.
                    val newViewModel = chartState.barModels[barIndex]
                    // A bar without a model is not animated, but it still receives the new model
                    // below.
                    barView.barViewModel?.let { existingViewModel ->
                        // Reset the filled height of the existing model before animating.
                        existingViewModel.filledHeight = 0f
                        // Create one animator per inner bar view.
                        val createdAnimators = barView.barViews.mapIndexed { index, view ->
                            val startValue = view.height.toFloat()
                            // Inner bars missing from the new data animate toward the height for a
                            // value of 0.
                            val endValue = newViewModel.computeBarHeight(
                                    barView.availableHeightPx, newViewModel.data.getOrElse(index) { 0 }.toFloat()
                            )
                            // Runs from the inner view's current pixel height to its new height
                            // over one second, easing in and out.
                            ValueAnimator.ofFloat(startValue, endValue.toFloat()).apply {
                                interpolator = AccelerateDecelerateInterpolator()
                                duration = animationDuration
                                addUpdateListener(
                                        BarAnimationListener(barView, index, existingViewModel, newViewModel)
                                )
                            }
                        }

                        // Kept on the bar so that cancelAnimations can end these animators on the
                        // next setData.
                        barView.animators = createdAnimators
                        // Start the animation!
                        createdAnimators.forEach {
                            it.start()
                        }
                    }
                    // Assigned after the animators start; the listener already holds both the old
                    // and the new model.
                    barView.barViewModel = newViewModel
                }
            }
        }
    }
}
