/*
 * Shows a full-screen dialog with a day's interaction counts, split into prolonged and brief
 * counts for ultrasound, Bluetooth and Wi-Fi. The date comes from the navigation args and reaches
 * the view model through its factory. onCreate sets the frameless style, onCreateDialog adjusts
 * the window, and onCreateView inflates the layout. onViewCreated then pairs the back and next
 * date buttons with PageButtonEvent values and passes both to viewModel.interactions. It observes
 * the resulting LiveData with a BreakdownObserver that holds the header, all six count views and
 * both date buttons.
 */
package com.daldedex.novid.home.views.interactions.barpopup

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.toDrawable
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import app.analytics.flowClick
import app.chart.breakdown.BreakdownBackClickListener
import app.chart.breakdown.BreakdownObserver
import app.chart.breakdown.BreakdownViewModelFactory
import app.chart.breakdown.InteractionsChartBreakdownFragmentArgs
import app.chart.breakdown.InteractionsChartBreakdownViewModel
import com.daldedex.novid.R
import app.chart.breakdown.InteractionsChartBreakdownViewModel.PageButtonEvent
import com.google.android.material.button.MaterialButton

class InteractionsChartBreakdownFragment : DialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val navArgs by navArgs<InteractionsChartBreakdownFragmentArgs>()

    /**
     * The factoryProducer runs on first access, in onViewCreated, when requireContext and navArgs
     * can both be resolved.
     */
    private val viewModel by viewModels<InteractionsChartBreakdownViewModel>(
        factoryProducer = { BreakdownViewModelFactory(requireContext(), navArgs.interactionsDate) }
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.run {
                // A ColorDrawable of color 0 is fully transparent, so only the layout's own
                // background shows.
                setBackgroundDrawable(0.toDrawable())
                // The window has to draw the system bar backgrounds itself for the statusBarColor
                // set on the next line to take effect.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = requireContext().getColor(R.color.semi_opaque)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, and onCreate comes before
        // onCreateDialog in the DialogFragment lifecycle.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.interactions_chart_breakdown, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val previousDateButton = view.findViewById<MaterialButton>(R.id.chart_breakdown_date_back_button)
        val nextDateButton = view.findViewById<MaterialButton>(R.id.chart_breakdown_date_next_button)

        val header = view.findViewById<TextView>(R.id.chart_breakdown_header)

        val ultrasoundProlongedCount =
            view.findViewById<AppCompatTextView>(R.id.ultrasoundProlongedCount)
        val bluetoothProlongedCount =
            view.findViewById<AppCompatTextView>(R.id.bluetoothProlongedCount)
        val wifiProlongedCount = view.findViewById<AppCompatTextView>(R.id.wifiProlongedCount)

        val ultrasoundBriefCount = view.findViewById<AppCompatTextView>(R.id.ultrasoundBriefCount)
        val bluetoothBriefCount = view.findViewById<AppCompatTextView>(R.id.bluetoothBriefCount)
        val wifiBriefCount = view.findViewById<AppCompatTextView>(R.id.wifiBriefCount)

        val closeButton = view.findViewById<MaterialButton>(R.id.interactionsChartCloseButton)
        closeButton.setOnClickListener(BreakdownBackClickListener(this))

        // The disclaimer string is parsed as HTML so that its markup is rendered rather than shown
        // as text.
        view.findViewById<AppCompatTextView>(R.id.disclaimerTextPart1).text =

            HtmlCompat.fromHtml(
                getString(R.string.interactions_info_popup_disclaimer_prolonged),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

        // The previous and next buttons are tagged BACK and NEXT through flowClick, and both
        // results go to viewModel.interactions.
        val backButtonEvent = previousDateButton.flowClick(PageButtonEvent.BACK)
        val nextButtonEvent = nextDateButton.flowClick(PageButtonEvent.NEXT)

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so the
        // observer never writes to views from a previous onCreateView.
        viewModel.interactions(backButtonEvent, nextButtonEvent).observe(
            viewLifecycleOwner,
            BreakdownObserver(
                header,
                this,
                ultrasoundProlongedCount,
                ultrasoundBriefCount,
                bluetoothProlongedCount,
                bluetoothBriefCount,
                wifiProlongedCount,
                wifiBriefCount,
                previousDateButton,
                nextDateButton
            )
        )
    }
}
