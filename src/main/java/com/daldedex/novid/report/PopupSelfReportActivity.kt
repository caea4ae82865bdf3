/*
 * Runs a popup self-report screen that moves the user from a first view, through a symptoms form,
 * to a success view. It does this by changing which views are visible and which click listeners
 * the same few buttons carry. All state lives in the shared PopupViewModel, and observers built on
 * this activity react to its canSelfReport, selfReportState, selfReportSubmitted and
 * symptomsDateTime values. showSymptomsForm detaches the first two observers when the form takes
 * over. The symptomsDateTime observer is attached only after the form is shown, and onStart and
 * onStop re-attach and detach it after that.
 */
package com.daldedex.novid.report

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.LocaleListCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.report.popup.PopupSelfReportClickListener
import app.report.popup.PopupViewModel
import app.report.popup.canSelfReport
import app.report.popup.SelfReportBeginClickListener
import app.report.popup.SelfReportBeginListener
import app.report.popup.SelfReportButtonClickListener
import app.report.popup.SelfReportButtonColorObserver
import app.report.popup.SelfReportCloseListener
import app.report.popup.SelfReportCloseListener2
import app.report.popup.SelfReportDateClickListener
import app.report.popup.SelfReportDateObserver
import app.report.popup.SelfReportDateWarningListener
import app.report.popup.SelfReportDismissListener
import app.report.popup.SelfReportEnabledObserver
import app.report.popup.SelfReportFieldsObserver
import app.report.popup.SelfReportPositiveObserver
import app.report.popup.SelfReportStateObserver
import app.report.popup.SelfReportSubmitListener
import com.daldedex.novid.R
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import kotlin.math.ceil

class PopupSelfReportActivity : AppCompatActivity() {

    /**
     * Resolved on the first getViewModel call. The observer fields below are built at construction
     * and only hold this activity; they do no view work until they are attached.
     */
    private val viewModel: Lazy<PopupViewModel> = viewModels()
    /**
     * Each observer is kept as a field so that the same instance can later be passed to
     * removeObserver; a new instance would not match the one registered.
     */
    val dateObserver = SelfReportDateObserver(this)
    val statusObserver = SelfReportFieldsObserver(this)
    val pairObserver = SelfReportButtonColorObserver(this)
    /**
     * View references stay null until onCreate looks them up, and every use goes through ?., so
     * calls made before then change nothing.
     */
    @JvmField
    val flagObserver = SelfReportEnabledObserver(this)
    @JvmField
    var closeButton: AppCompatImageButton? = null
    @JvmField
    var titleText: AppCompatTextView? = null
    @JvmField
    var descriptionText: AppCompatTextView? = null
    @JvmField
    var confirmationText: AppCompatTextView? = null
    @JvmField
    var editText: AppCompatEditText? = null
    @JvmField
    var logoImage: AppCompatImageView? = null
    @JvmField
    var selectSelfReportButton: MaterialButton? = null
    @JvmField
    var symptomaticButton: AppCompatRadioButton? = null
    @JvmField
    var notSymptomaticButton: AppCompatRadioButton? = null
    @JvmField
    var submitButton: MaterialButton? = null
    @JvmField
    var datePickerButton: MaterialButton? = null
    @JvmField
    var officialResultsButton: MaterialButton? = null
    @JvmField
    var tooEarlyText: AppCompatTextView? = null
    @JvmField
    var datePickerDialog: DatePickerDialog? = null
    @JvmField
    var timePickerDialog: TimePickerDialog? = null
    @JvmField
    var symptomaticGroup: RadioGroup? = null
    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    val stateObserver = SelfReportStateObserver(this)
    /**
     * Set the first time the form is shown and never cleared, so from then on every onStart
     * re-attaches the date observer.
     */
    private var symptomsFormShown = false
    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Forces the lazy view model; repeated calls return the same instance.
     */
    fun getViewModel(): PopupViewModel {
        return viewModel.value
    }

    fun showSymptomsForm() {

        // These two observers are detached first, so later changes to canSelfReport or
        // selfReportState no longer reach them while the form is shown.
        getViewModel().canSelfReport.removeObserver(statusObserver)
        getViewModel().selfReportState.removeObserver(pairObserver)


        officialResultsButton?.visibility = View.GONE
        selectSelfReportButton?.visibility = View.GONE
        submitButton?.visibility = View.VISIBLE
        // A null isSubmitting counts as false and gives the submit label. Only true switches to
        // the continue label and, below, to the official-results header.
        submitButton?.text = if (getViewModel().isSubmitting ?: false) {
            getString(R.string.popup_button_continue)
        } else {
            getString(R.string.popup_button_submit)
        }
        if(getViewModel().isSubmitting ?: false) {
            titleText?.text = getString(R.string.popup_official_results_header)

        }


        logoImage?.setImageResource(R.drawable.ic_logo_purple)
        descriptionText?.visibility = View.VISIBLE
        confirmationText?.visibility = View.GONE
        symptomaticGroup?.visibility = View.VISIBLE
        tooEarlyText?.visibility = View.GONE

        val descriptionString = getString(R.string.popup_self_report_symptoms_details)

        val summarySpanned = HtmlCompat.fromHtml(descriptionString, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // LinkMovementMethod makes the links in the HTML text respond to taps.
        descriptionText?.setMovementMethod(LinkMovementMethod.getInstance())
        descriptionText?.text = summarySpanned

        datePickerButton?.visibility = View.VISIBLE
        editText?.visibility = View.GONE

        datePickerButton?.setOnClickListener(SelfReportDateClickListener(this))
        // Restores the sub-state for whichever radio button is already checked. If neither is
        // checked, the submit button keeps the listener it already has.
        if (symptomaticButton?.isChecked == true) {
            showDateEntryState()
        } else if (notSymptomaticButton?.isChecked == true) {
            showAsymptomaticState()
        }

        // One listener instance serves both radio buttons.
        val listener = SelfReportButtonClickListener(this)

        symptomaticButton?.setOnClickListener(listener)
        notSymptomaticButton?.setOnClickListener(listener)

        // onStop detaches this observer and onStart attaches it again once this form was shown.
        symptomsFormShown = true
        // Observing again with the same owner and observer is ignored by LiveData, so repeated
        // calls to this method or to onStart do not stack registrations.
        getViewModel().symptomsDateTime.observe(this, dateObserver)
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only allow orientation changes on Oreo; portrait everywhere else
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        firebaseAnalytics = Firebase.analytics
        setContentView(R.layout.activity_popup_report)

        closeButton = findViewById(R.id.popupClose)
        titleText = findViewById(R.id.selfReportTitle)

        closeButton = findViewById<AppCompatImageButton>(R.id.popupClose).also {
            it?.setOnClickListener(SelfReportCloseListener2(this))
        }

        editText = findViewById(R.id.editText)
        tooEarlyText = findViewById(R.id.popup_too_early)
        titleText = findViewById(R.id.selfReportTitle)
        descriptionText = findViewById(R.id.reportDescription)

        // No movement method is set here, so links in this first description do not respond to
        // taps until a later state sets one.
        val descriptionString = getString(R.string.popup_self_report_details)

        val summarySpanned = HtmlCompat.fromHtml(descriptionString, HtmlCompat.FROM_HTML_MODE_COMPACT)
        descriptionText?.text = summarySpanned

        confirmationText = findViewById(R.id.confirmationText)
        logoImage = findViewById(R.id.popupLogo)
        selectSelfReportButton = findViewById(R.id.selectSelfReportButton)
        officialResultsButton = findViewById(R.id.officialResultsButton)
        submitButton = findViewById(R.id.submitPopupButton)

        symptomaticGroup = findViewById(R.id.symptomatic_radio_button_group)

        notSymptomaticButton = findViewById(R.id.not_symptomatic_button)

        notSymptomaticButton?.run {
            text = HtmlCompat.fromHtml(getString(R.string.popup_self_report_asymptomatic), HtmlCompat.FROM_HTML_MODE_COMPACT)
        }


        symptomaticButton = findViewById(R.id.symptomatic_button)
        symptomaticButton?.text =
            HtmlCompat.fromHtml(getString(R.string.popup_self_report_symptomatic), HtmlCompat.FROM_HTML_MODE_COMPACT)

        datePickerButton = findViewById(R.id.datePickerButton)

        val prefix = getString(R.string.popup_report_type_prefix)

        confirmationText?.text = HtmlCompat.fromHtml(prefix, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // INVISIBLE rather than GONE keeps the space of the edit text and submit button in the
        // layout while they are hidden.
        editText?.visibility = View.INVISIBLE
        officialResultsButton?.visibility = View.VISIBLE
        submitButton?.visibility = View.INVISIBLE
        selectSelfReportButton?.text = getString(R.string.popup_button_submit_self_report)
        selectSelfReportButton?.setOnClickListener(SelfReportBeginClickListener(this))
        closeButton?.setOnClickListener(SelfReportCloseListener(this))

        // Registered with this activity as owner, so these observers receive values only while the
        // activity is started and are dropped when it is destroyed.
        getViewModel().selfReportSubmitted.observe(this, SelfReportPositiveObserver(this))
        getViewModel().canSelfReport.observe(this, statusObserver)
        getViewModel().selfReportState.observe(this, pairObserver)

        // The flow body calls canSelfReport with the view model. asLiveData collects it on the
        // view model's coroutine context plus Dispatchers.IO, which moves the work off the main
        // thread. Collection starts when stateObserver becomes active.
        getViewModel().let {
            flow { canSelfReport(it) }
                .asLiveData(it.viewModelScope.coroutineContext + Dispatchers.IO)
                .observe(this, stateObserver)
        }

        officialResultsButton?.setOnClickListener(SelfReportBeginListener(this))
        submitButton?.setOnClickListener(SelfReportSubmitListener(this))

        // A null flag counts as false. When it is true, the screen opens straight in the success
        // state and overrides the setup above.
        if (getViewModel().hasSubmittedSelfReportUi ?: false) {
            showSuccessState()
        }
    }

    /**
     * Picks the largest unit that applies and rounds up. For example, 1500 minutes is over 1440,
     * so ceil(1500/1440) gives 2 days; 90 minutes gives ceil(1.5) = 2 hours; 45 minutes stays 45.
     * Exactly 1440 gives 24 hours, and exactly 60 gives 60 minutes. With no minutesLeft value it
     * falls back to 10080 minutes, which gives 7 days.
     */
    fun getTimeLeftDescription(): String {
        val mins = getViewModel().minutesLeft.value?.toInt() ?: (7 * 24 * 60)

        if (mins > 24 * 60) {
            val days = ceil(mins.toDouble() / (24.0 * 60.0)).toInt()
            return resources.getQuantityString(
                R.plurals.popup_pre_self_report_description_days,
                days,
                days
            )
        } else if (mins > 60) {
            val hours = ceil(mins.toDouble() / 60.0).toInt()
            return resources.getQuantityString(
                R.plurals.popup_pre_self_report_description_hours,
                hours,
                hours
            )
        } else {
            val minutes = mins

            return resources.getQuantityString(
                R.plurals.popup_pre_self_report_description_mins,
                minutes,
                minutes
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Only re-attaches once showSymptomsForm has run, so the first view never receives date
        // updates.
        if (symptomsFormShown) {
            getViewModel().symptomsDateTime.observe(this, dateObserver)
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaches unconditionally; LiveData ignores removing an observer that was never added.
        getViewModel().symptomsDateTime.removeObserver(dateObserver)
    }

    /**
     * SHORT localized date-time pattern in the first locale of the adjusted default list.
     * showDateEntryState parses with it, so the date text must be written in this same format.
     */
    fun createDateTimeFormatter(): DateTimeFormatter {
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
            .withLocale(LocaleListCompat.getAdjustedDefault().get(0))
    }

    fun showDateEntryState() {
        datePickerButton?.visibility = View.VISIBLE

        // A null view or text gives the string "null", which fails to parse and ends in the catch
        // branch.
        val value = editText?.text.toString()

        try {
            // The text must match createDateTimeFormatter's format, and it takes the UTC offset
            // in force on the parsed date in the default zone.
            val time = LocalDateTime.parse(value, createDateTimeFormatter())
                .atZone(ZoneId.systemDefault()).toOffsetDateTime()
            // Only update when the parsed time differs from the current value
            if (time != getViewModel().symptomsDateTime.value) {
                // Assigning the value notifies dateObserver if it is attached; the check above
                // avoids a notification when the time is unchanged.
                getViewModel().symptomsDateTime.value = time
            }
            resetSubmitButton()
        } catch (e: Exception) {
            // Any parse failure greys out the submit button and gives it the warning listener
            // instead of the submit listener.
            setSubmitEnabledState(false)
        }
    }

    /**
     * Gives the submit button its neutral colours and its click listener. It is called once the
     * form holds an answer that can be sent.
     */
    fun resetSubmitButton() {
        submitButton?.setBackgroundColor(applicationContext.getColor(R.color.button_primary_text_centered_bg_neutral))
        submitButton?.setTextColor(applicationContext.getColor(R.color.button_primary_text_centered_text_neutral))
        submitButton?.setOnClickListener(PopupSelfReportClickListener(this))
    }

    /**
     * Clears the symptoms time, then treats the form as answered by resetting the submit button.
     */
    fun showAsymptomaticState() {
        datePickerButton?.visibility = View.GONE
        getViewModel().symptomsDateTime.value = null
        resetSubmitButton()
    }

    /**
     * Turns the submit button into a dismiss button with neutral colours. It also hides the radio
     * group, the date button, the confirmation and the title, and shows the success description
     * with tappable links.
     */
    fun showSuccessState() {
        editText?.visibility = View.GONE
        submitButton?.text = getString(R.string.popup_success_button)
        submitButton?.setBackgroundColor(applicationContext.getColor(R.color.button_primary_text_centered_bg_neutral))
        submitButton?.setTextColor(applicationContext.getColor(R.color.button_primary_text_centered_text_neutral))
        submitButton?.setOnClickListener(SelfReportDismissListener(this))

        descriptionText?.visibility = View.VISIBLE
        titleText?.text = getString(R.string.popup_success_header)
        titleText?.visibility = View.GONE
        confirmationText?.visibility = View.GONE
        datePickerButton?.visibility = View.GONE

        symptomaticGroup?.visibility = View.GONE
        val descriptionString = getString(R.string.popup_self_report_success_details)

        val summarySpanned = HtmlCompat.fromHtml(descriptionString, HtmlCompat.FROM_HTML_MODE_COMPACT)
        descriptionText?.setMovementMethod(LinkMovementMethod.getInstance())
        descriptionText?.text = summarySpanned

        logoImage?.setImageResource(R.drawable.ic_check)
    }

    /**
     * Always applies the disabled colours, whatever the flag is; isEnabled is only passed on to
     * the warning listener.
     */
    fun setSubmitEnabledState(isEnabled: Boolean) {
        submitButton?.setBackgroundColor(applicationContext.getColor(R.color.button_primary_text_centered_bg_disabled))
        submitButton?.setTextColor(applicationContext.getColor(R.color.button_primary_text_centered_text_disabled))
        submitButton?.setOnClickListener(SelfReportDateWarningListener(isEnabled, this))
    }


}
