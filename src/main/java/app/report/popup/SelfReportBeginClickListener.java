/*
 * Switches the self-report popup from its entry screen to the confirmation step when the begin
 * button is tapped. It logs a "view_item" analytics event and clears the view model's isSubmitting
 * flag. It then hides the official-results, too-early and select-self-report views, shows the
 * submit button labelled continue along with the description and the text field, and fills the
 * title, confirmation text, hints and description from string resources. HTML in those strings is
 * parsed in compact mode. A null analytics field throws before any view changes.
 */
package app.report.popup;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportBeginClickListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    public SelfReportBeginClickListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }

    @Override
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        Intrinsics.checkNotNullParameter(popupSelfReportActivity, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Begin submitting self report");
        FirebaseAnalytics firebaseAnalytics = popupSelfReportActivity.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("view_item", bundle);
            // The flag is cleared before any view is touched, and even if a view field below turns
            // out to be null.
            popupSelfReportActivity.getViewModel().isSubmitting = false;
            Button button = popupSelfReportActivity.officialResultsButton;
            if (button != null) {
                // GONE also frees the hidden buttons' layout space.
                button.setVisibility(View.GONE);
            }
            Button button2 = popupSelfReportActivity.submitButton;
            if (button2 != null) {
                button2.setVisibility(View.VISIBLE);
            }
            Button button3 = popupSelfReportActivity.submitButton;
            if (button3 != null) {
                // Only the label changes to continue; this handler does not change the submit
                // button's click behaviour.
                button3.setText(popupSelfReportActivity.getString(R.string.popup_button_continue));
            }
            TextView textView = popupSelfReportActivity.titleText;
            if (textView != null) {
                textView.setText(popupSelfReportActivity.getString(R.string.popup_self_report_header));
            }
            TextView textView2 = popupSelfReportActivity.descriptionText;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
            TextView textView3 = popupSelfReportActivity.tooEarlyText;
            if (textView3 != null) {
                textView3.setVisibility(View.GONE);
            }
            MaterialButton materialButton = popupSelfReportActivity.selectSelfReportButton;
            if (materialButton != null) {
                materialButton.setVisibility(View.GONE);
            }
            // The first string becomes a hint and the second becomes the confirmation text itself.
            String string = popupSelfReportActivity.getString(R.string.popup_confirmation_text_field_hint);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.popup_confirmation_text_field_hint)");
            String string2 = popupSelfReportActivity.getString(R.string.popup_confirmation_text_match_description);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.popup_confirmation_text_match_description)");
            // The hint is parsed once and reused below, both on the confirmation text and on the
            // edit field.
            Spanned fromHtml = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_COMPACT);
            Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(enterYesStringHere, HtmlCompat.FROM_HTML_MODE_COMPACT)");
            TextView textView4 = popupSelfReportActivity.confirmationText;
            if (textView4 != null) {
                textView4.setText(HtmlCompat.fromHtml(string2, HtmlCompat.FROM_HTML_MODE_COMPACT));
            }
            TextView textView5 = popupSelfReportActivity.confirmationText;
            if (textView5 != null) {
                textView5.setHint(fromHtml);
            }
            EditText editText = popupSelfReportActivity.editText;
            if (editText != null) {
                editText.setVisibility(View.VISIBLE);
            }
            // The field is looked up again by id here rather than read from the editText field. If
            // no view with that id exists, the result is null and the hint is skipped.
            EditText findViewById = (EditText) popupSelfReportActivity.findViewById(R.id.editText);
            if (findViewById != null) {
                findViewById.setHint(fromHtml);
            }
            String string3 = popupSelfReportActivity.getString(R.string.popup_self_report_details);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.popup_self_report_details)");
            Spanned fromHtml2 = HtmlCompat.fromHtml(string3, HtmlCompat.FROM_HTML_MODE_COMPACT);
            Intrinsics.checkNotNullExpressionValue(fromHtml2, "fromHtml(rawText, HtmlCompat.FROM_HTML_MODE_COMPACT)");
            TextView textView6 = popupSelfReportActivity.descriptionText;
            if (textView6 != null) {
                // Without LinkMovementMethod, links parsed from the HTML would be drawn but would
                // not respond to taps.
                textView6.setMovementMethod(LinkMovementMethod.getInstance());
            }
            TextView textView7 = popupSelfReportActivity.descriptionText;
            if (textView7 != null) {
                textView7.setText(fromHtml2);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
        throw null;
    }
}
