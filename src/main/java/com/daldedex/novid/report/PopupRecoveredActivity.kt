/*
 * Shows a popup with an input field and a submit button. It also builds a description of how long
 * remains from the view model's remaining-minutes value. onCreate inflates the layout, stores its
 * views in public fields and fills the texts from HTML string resources. It then attaches listener
 * and observer classes, each built with this activity. The observers watch the
 * RecoveredViewModel's LiveData for submission, whether submission is allowed and the submit
 * state. The views are stored before any observer is attached, so the first values delivered find
 * them set.
 */
package com.daldedex.novid.report

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import app.report.popup.RecoveredButtonColorObserver
import app.report.popup.RecoveredCheckObserver
import app.report.popup.RecoveredCloseClickListener
import app.report.popup.RecoveredCloseListener2
import app.report.popup.RecoveredDateObserver
import app.report.popup.RecoveredFieldsObserver
import app.report.popup.RecoveredSubmitListener
import app.report.popup.RecoveredViewModel
import com.daldedex.novid.R
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlin.math.ceil
import org.threeten.bp.OffsetDateTime

class PopupRecoveredActivity : AppCompatActivity() {
    @JvmField
    var analytics: FirebaseAnalytics? = null

    @JvmField
    var closeButton: AppCompatImageButton? = null
    @JvmField
    var titleView: AppCompatTextView? = null
    @JvmField
    var submitButton: MaterialButton? = null
    @JvmField
    var editText: AppCompatEditText? = null
    @JvmField
    var tooEarlyText: AppCompatTextView? = null
    @JvmField
    var confirmationText: AppCompatTextView? = null
    @JvmField
    var logoView: AppCompatImageView? = null
    @JvmField
    var descriptionView: AppCompatTextView? = null
    @JvmField
    var datePickerButton: MaterialButton? = null

    @JvmField
    var datePickerDialog: DatePickerDialog? = null
    @JvmField
    var timePickerDialog: TimePickerDialog? = null

    /**
     * Describes the remaining time in days, hours or minutes, rounded up
     */
    fun getRecoveryDescription(): String {
        // A null value falls back to one week, 7 * 24 * 60 = 10080 minutes, which gives the 7-days
        // text.
        val after = viewModel.remainingMinutes.value?.toInt() ?: 7 * 24 * 60
        // The limits are strict, so exactly 1440 minutes is shown in hours and exactly 60 minutes
        // in minutes. For example, 1500 minutes gives ceil(1500 / 1440.0) = 2 days, and 90 minutes
        // gives ceil(1.5) = 2 hours.
        return if (after > 24 * 60) {
            val days = ceil(after / (24.0 * 60)).toInt()
            resources.getQuantityString(
                R.plurals.popup_pre_recovered_description_days,
                days,
                days
            )
        } else if (after > 60) {
            val hours = ceil(after / 60.0).toInt()
            resources.getQuantityString(
                R.plurals.popup_pre_recovered_description_hours,
                hours,
                hours
            )
        } else {
            // The minute count is passed unchanged as both the plural quantity and the format
            // argument, with no rounding.
            resources.getQuantityString(
                R.plurals.popup_pre_recovered_description_mins,
                after,
                after
            )
        }
    }

    /* Create Viewmodel */
    val viewModel: RecoveredViewModel by viewModels()

    @JvmField
    val dateTimeLiveData: Observer<in OffsetDateTime?> = RecoveredDateObserver(this)

    /* Check if edit text and selectedMillis are matching */
    @JvmField
    val matchLiveData: Observer<in Boolean> = RecoveredFieldsObserver(this)

    /* Update button colors depending on userinput and if text is matching */
    @JvmField
    val stateLiveData: Observer<Any?> =
        RecoveredButtonColorObserver(this)

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks the screen to portrait on every API level except 26 (Android 8.0), where the
        // orientation is left unspecified.
        this.requestedOrientation =
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        analytics = Firebase.analytics

        setContentView(R.layout.activity_popup_recover)
        closeButton = findViewById(R.id.popupClose)
        titleView = findViewById(R.id.recoverTitle)
        closeButton = findViewById(R.id.popupClose)
        closeButton?.setOnClickListener(RecoveredCloseListener2(this))

        editText = findViewById(R.id.editText)
        tooEarlyText = findViewById(R.id.popup_too_early)
        confirmationText = findViewById(R.id.confirmationText)
        logoView = findViewById(R.id.popupLogo)
        submitButton = findViewById(R.id.submitPopupButton)
        datePickerButton = findViewById(R.id.datePickerButton)
        descriptionView = findViewById(R.id.recoverDescription)

        descriptionView?.text = HtmlCompat.fromHtml(
            getString(R.string.popup_recovered_details),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        // The raw resource string is kept, with any markup still in it, because the same value is
        // passed to RecoveredSubmitListener below as the text to check against. Only the rendered
        // copy is shown.
        val requiredText = getString(R.string.popup_confirmation_text_match_description)
        confirmationText?.text = HtmlCompat.fromHtml(requiredText, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val confirmationPlaceholder = HtmlCompat.fromHtml(
            getString(R.string.popup_confirmation_text_field_hint),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        confirmationText?.hint = confirmationPlaceholder
        // The same rendered hint is set on the label and on the input field, which is looked up
        // again here by its id.
        findViewById<EditText>(R.id.editText)?.hint = confirmationPlaceholder

        // A view holds a single click listener, so this replaces RecoveredCloseListener2, and
        // close taps reach RecoveredCloseClickListener.
        closeButton?.setOnClickListener(RecoveredCloseClickListener(this))

        // Observing with the activity as owner delivers updates only while it is at least started,
        // and removes the observers when it is destroyed.
        viewModel.submittedSelfRecoverUi.observe(this, RecoveredCheckObserver(this))

        // check if edit text and selectedMillis are matching
        viewModel.canSubmit.observe(this, matchLiveData)

        // update button colors depending on userinput and if text is matching
        viewModel.submitStatePair.observe(this, stateLiveData)

        // The submit listener gets the required confirmation text in its un-rendered form.
        submitButton?.setOnClickListener(RecoveredSubmitListener(this, requiredText))
    }

    companion object {
        const val ORIGIN = 0
    }
}
