/*
 * Sets the view model's popupVisible flag to true when the text holds at least one character, and
 * false when it is empty or null; only afterTextChanged acts.
 */
package app.report.popup

import android.text.Editable
import android.text.TextWatcher
import com.daldedex.novid.report.PopupSelfReportActivity

class SelfReportEnabledWatcher(private val activity: PopupSelfReportActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        activity.apply {
            getViewModel().popupVisible.value = s?.toString()?.isNotEmpty() ?: false
        }
    }
}
