/*
 * Handles a tap on the recovered popup's submit button by reading two view-model flags, canSubmit
 * and serverSubmitted. If one is missing, it shows a toast saying what is missing. When both are
 * true, it resets the popup to its date-selection layout. The reset detaches two activity
 * observers, restores the date button, greys the submit button and routes its taps to
 * RecoveredMissingDateListener, and only then starts observing submittedDateTime.
 */
package app.report.popup;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;

public final class RecoveredSubmitListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;
    /**
     * Toast text for the case where canSubmit is true but serverSubmitted is not; the constructor
     * stores it exactly as the caller passes it.
     */
    public final String pleaseTypeYes;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        String str = this.pleaseTypeYes;
        Intrinsics.checkNotNullParameter(popupRecoveredActivity, "this$0");
        Intrinsics.checkNotNullParameter(str, "$pleaseTypeYesString");
        // A null LiveData value counts as false, because only Boolean.TRUE compares equal.
        boolean canSubmit = Intrinsics.areEqual(popupRecoveredActivity.getViewModel().canSubmit.getValue(), Boolean.TRUE);
        boolean submitted = Intrinsics.areEqual(popupRecoveredActivity.getViewModel().serverSubmitted.getValue(), Boolean.TRUE);
        boolean ready = canSubmit && submitted;
        // Example: canSubmit false shows the too-early toast whatever serverSubmitted holds.
        if (!canSubmit) {
            Toast makeText = Toast.makeText(popupRecoveredActivity.getApplicationContext(), popupRecoveredActivity.getString(R.string.popup_too_early_error_toast), Toast.LENGTH_SHORT);
            makeText.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            makeText.show();
        } else if (submitted && !canSubmit) {
            String recoveryDescription = popupRecoveredActivity.getRecoveryDescription();
            Toast makeText2 = Toast.makeText(popupRecoveredActivity.getApplicationContext(), recoveryDescription, Toast.LENGTH_SHORT);
            makeText2.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            makeText2.show();
        } else if (canSubmit && !submitted) {
            // canSubmit true with serverSubmitted false shows the caller's prompt text.
            Toast makeText3 = Toast.makeText(popupRecoveredActivity.getApplicationContext(), str, Toast.LENGTH_SHORT);
            makeText3.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            makeText3.show();
        } else if (ready) {
            // Both flags true. The two observers are detached first, so later changes to canSubmit
            // and submitStatePair no longer reach matchLiveData and stateLiveData while and after
            // the layout is reset.
            popupRecoveredActivity.getViewModel().canSubmit.removeObserver(popupRecoveredActivity.matchLiveData);
            popupRecoveredActivity.getViewModel().submitStatePair.removeObserver(popupRecoveredActivity.stateLiveData);
            Button button = popupRecoveredActivity.datePickerButton;
            if (button != null) {
                button.setText(R.string.popup_select_date);
            }
            Button button2 = popupRecoveredActivity.datePickerButton;
            if (button2 != null) {
                button2.setTextColor(popupRecoveredActivity.getApplicationContext().getColor(R.color.secondary_text));
            }
            // The submit button gets the disabled colours and the plain submit label. Its taps now
            // go to RecoveredMissingDateListener instead of this listener, so a second tap does
            // not run this reset again.
            MaterialButton materialButton = popupRecoveredActivity.submitButton;
            if (materialButton != null) {
                materialButton.setBackgroundColor(popupRecoveredActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_bg_disabled));
            }
            Button button3 = popupRecoveredActivity.submitButton;
            if (button3 != null) {
                button3.setTextColor(popupRecoveredActivity.getApplicationContext().getColor(R.color.button_primary_text_centered_text_disabled));
            }
            Button button4 = popupRecoveredActivity.submitButton;
            if (button4 != null) {
                button4.setOnClickListener(new RecoveredMissingDateListener(popupRecoveredActivity));
            }
            Button button5 = popupRecoveredActivity.submitButton;
            if (button5 != null) {
                button5.setText(popupRecoveredActivity.getString(R.string.popup_button_submit));
            }
            AppCompatImageView appCompatImageView = popupRecoveredActivity.logoView;
            if (appCompatImageView != null) {
                appCompatImageView.setImageResource(R.drawable.ic_logo_purple);
            }
            TextView textView = popupRecoveredActivity.descriptionView;
            if (textView != null) {
                // The description and date button show, while the confirmation text and the text
                // field are removed from the layout.
                textView.setVisibility(View.VISIBLE);
            }
            TextView textView2 = popupRecoveredActivity.confirmationText;
            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
            TextView textView3 = popupRecoveredActivity.descriptionView;
            if (textView3 != null) {
                textView3.setText(HtmlCompat.fromHtml(popupRecoveredActivity.getString(R.string.popup_recovered_date_details), HtmlCompat.FROM_HTML_MODE_COMPACT));
            }
            Button button6 = popupRecoveredActivity.datePickerButton;
            if (button6 != null) {
                button6.setVisibility(View.VISIBLE);
            }
            EditText editText = popupRecoveredActivity.editText;
            if (editText != null) {
                editText.setVisibility(View.GONE);
            }
            // Date button taps are handed to RecoveredDatePickerClickListener from here on.
            Button button7 = popupRecoveredActivity.datePickerButton;
            if (button7 != null) {
                button7.setOnClickListener(new RecoveredDatePickerClickListener(popupRecoveredActivity));
            }
            RecoveredViewModel viewModel = popupRecoveredActivity.getViewModel();
            // This observer is added last. LiveData hands a newly added observer the current
            // value, if one is set, once the activity is started, so dateTimeLiveData may run
            // right after the reset.
            viewModel.submittedDateTime.observe(popupRecoveredActivity, popupRecoveredActivity.dateTimeLiveData);
        }
    }

    /**
     * Takes the activity and the prompt text shown when canSubmit holds without serverSubmitted;
     * neither is checked until a click.
     */
    public RecoveredSubmitListener(PopupRecoveredActivity popupRecoveredActivity, String str) {
        this.activity = popupRecoveredActivity;
        this.pleaseTypeYes = str;
    }
}
