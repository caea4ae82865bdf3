/*
 * Updates the self report activity's submit button from the typed text. Blank text passes control
 * to setSubmitEnabledState(true). Any non-blank text gives the button neutral background and text
 * colors and a SelfReportVerifyListener click handler.
 */
package app.report.popup

import android.text.Editable
import android.text.TextWatcher
import com.daldedex.novid.R
import com.daldedex.novid.report.PopupSelfReportActivity

class SelfReportButtonWatcher(private val activity: PopupSelfReportActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isBlank()) {
            activity.setSubmitEnabledState(true)
        } else {
            activity.submitButton?.setBackgroundColor(activity.applicationContext.getColor(
                R.color.button_primary_text_centered_bg_neutral
            ))
            activity.submitButton?.setTextColor(activity.applicationContext.getColor(
                R.color.button_primary_text_centered_text_neutral
            ))
            // A new listener is attached on every non-blank change and replaces the previous one.
            activity.submitButton?.setOnClickListener(SelfReportVerifyListener(activity))
        }
    }
}
