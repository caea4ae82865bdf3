/*
 * Hides the soft keyboard when a view in the self report activity loses focus, using that view's
 * window token; gaining focus does nothing.
 */
package app.report.popup

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.daldedex.novid.report.PopupSelfReportActivity

class SelfReportFocusListener(private val activity: PopupSelfReportActivity) :
    View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        activity.apply {
            if (!hasFocus) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Flag 0 requests the hide with no extra options.
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
        }
    }
}
