/*
 * Switches the self-report popup's input area on a boolean that says whether the chosen date
 * allows a report. On false, it hides the text field, confirmation text and description, and shows
 * both the too-early text and the official results button. The too-early text is filled with the
 * activity's time-left description, parsed from HTML. On true, it attaches a
 * SelfReportDescriptionWatcher and a SelfReportFocusListener to the text field. Each view is
 * null-checked before use.
 */
package app.report.popup;

import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldedex.novid.report.PopupSelfReportActivity;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;

public final class SelfReportFieldsObserver implements Observer<Object> {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onChanged(Object obj) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Boolean canSubmitBasedOnDate = (Boolean) obj;
        Intrinsics.stringPlus("canSubmitBasedOnDate(): ", canSubmitBasedOnDate);
        // False path: the form controls are hidden and the too-early message with the
        // official-results option takes their place. Nothing here shows them again; the true path
        // below only adds listeners.
        if (!canSubmitBasedOnDate.booleanValue()) {
            EditText editText = popupSelfReportActivity.editText;
            if (editText != null) {
                editText.setVisibility(View.GONE);
            }
            TextView textView = popupSelfReportActivity.confirmationText;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            TextView textView2 = popupSelfReportActivity.tooEarlyText;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = popupSelfReportActivity.descriptionText;
            if (textView3 != null) {
                textView3.setVisibility(View.GONE);
            }
            Button button = popupSelfReportActivity.officialResultsButton;
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
            // Compact HTML parsing turns tags in the time-left text into styled spans. The result
            // is set only on the too-early text made visible above.
            Spanned fromHtml = HtmlCompat.fromHtml(popupSelfReportActivity.getTimeLeftDescription(), HtmlCompat.FROM_HTML_MODE_COMPACT);
            TextView textView4 = popupSelfReportActivity.tooEarlyText;
            if (textView4 != null) {
                textView4.setText(fromHtml);
                return;
            }
            return;
        }
        TextView textView5 = popupSelfReportActivity.editText;
        if (textView5 != null) {
            // Watchers accumulate, so each true value observed adds one more
            // SelfReportDescriptionWatcher. The focus listener below replaces any earlier one.
            textView5.addTextChangedListener(new SelfReportDescriptionWatcher(popupSelfReportActivity));
        }
        EditText editText2 = popupSelfReportActivity.editText;
        if (editText2 != null) {
            editText2.setOnFocusChangeListener(new SelfReportFocusListener(popupSelfReportActivity));
        }
    }

    public SelfReportFieldsObserver(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
