/*
 * Handles clicks on the self-report popup's main button. While the view model is submitting, a
 * click turns the popup into a code-entry form. It hides the symptom, date, confirmation and
 * results views, shows the description, code field and submit button, and attaches text watchers
 * and the popupVisible observer. Otherwise, the click submits a positive result with a null
 * argument and observes the returned status with SelfReportStatusObserver.
 */
package app.report.popup;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import androidx.core.text.HtmlCompat;

public final class PopupSelfReportClickListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    public PopupSelfReportClickListener(PopupSelfReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PopupSelfReportActivity activity = this.activity;
        if (activity.getViewModel().isSubmitting) {
            TextView textView = activity.editText;
            if (textView != null) {
                // Watchers run in the order they were added, so SelfReportEnabledWatcher sees each
                // edit before the SelfReportButtonWatcher added at the end.
                textView.addTextChangedListener(new SelfReportEnabledWatcher(activity));
            }
            // The activity is the lifecycle owner, so flagObserver is removed when the activity is
            // destroyed.
            activity.getViewModel().popupVisible.observe(activity, activity.flagObserver);
            Button button = activity.officialResultsButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
            TextView textView2 = activity.titleText;
            if (textView2 != null) {
                // The title and the submit button switch to the official-results header and the
                // submit label.
                textView2.setText(activity.getString(R.string.popup_official_results_header));
            }
            RadioGroup radioGroup = activity.symptomaticGroup;
            if (radioGroup != null) {
                radioGroup.setVisibility(View.GONE);
            }
            Button button2 = activity.submitButton;
            if (button2 != null) {
                button2.setText(activity.getString(R.string.popup_button_submit));
            }
            TextView textView3 = activity.descriptionText;
            if (textView3 != null) {
                textView3.setVisibility(View.VISIBLE);
            }
            TextView textView4 = activity.tooEarlyText;
            if (textView4 != null) {
                textView4.setVisibility(View.GONE);
            }
            Button button3 = activity.datePickerButton;
            if (button3 != null) {
                button3.setVisibility(View.GONE);
            }
            TextView textView5 = activity.confirmationText;
            if (textView5 != null) {
                textView5.setVisibility(View.GONE);
            }
            Button button4 = activity.selectSelfReportButton;
            if (button4 != null) {
                // INVISIBLE keeps the button's layout space. The other hidden views use GONE, so
                // the views around this button do not shift.
                button4.setVisibility(View.INVISIBLE);
            }
            Button button5 = activity.submitButton;
            if (button5 != null) {
                button5.setVisibility(View.VISIBLE);
            }
            EditText editText = activity.editText;
            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
            }
            EditText editText2 = activity.editText;
            if (editText2 != null) {
                editText2.setHint(activity.getString(R.string.popup_enter_code_placeholder));
            }
            String string = activity.getString(R.string.popup_official_results_details);
            // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
            Spanned spanned = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT);
            TextView textView6 = activity.descriptionText;
            if (textView6 != null) {
                // LinkMovementMethod makes links in the HTML text respond to taps; without it,
                // they are shown but cannot be followed.
                textView6.setMovementMethod(LinkMovementMethod.getInstance());
            }
            TextView textView7 = activity.descriptionText;
            if (textView7 != null) {
                textView7.setText(spanned);
            }
            // The submit button starts enabled once the form is shown.
            activity.setSubmitEnabledState(true);
            TextView textView8 = activity.editText;
            if (textView8 != null) {
                textView8.addTextChangedListener(new SelfReportButtonWatcher(activity));
            }
        } else {
            // The returned LiveData is observed with the activity as owner, so status updates stop
            // when the activity is destroyed.
            activity.getViewModel().submitPositiveCoronaToServer(null).observe(activity, new SelfReportStatusObserver(activity));
        }
    }
}
