/*
 * Sets the view model's selfReportEnabled flag to whether the typed text equals the activity's
 * confirmation text, ignoring case. Null text is compared as an empty string, and the other two
 * callbacks do nothing.
 */
package app.report.popup

import android.text.Editable
import android.text.TextWatcher
import com.daldedex.novid.report.PopupSelfReportActivity

class SelfReportDescriptionWatcher(private val activity: PopupSelfReportActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        activity.apply {
            getViewModel().apply {
                selfReportEnabled.value = getConfirmationText().equals(s?.toString() ?: "", ignoreCase = true)
            }
        }
    }
}
