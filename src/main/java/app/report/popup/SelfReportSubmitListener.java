/*
 * Gates the self-report submit tap on two view-model flags, canSelfReport for the date and
 * selfReportEnabled for the typed text. Each failing combination shows its own short centered
 * toast. Only when both flags are true does it call showSymptomsForm on the activity.
 */
package app.report.popup;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupSelfReportActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SelfReportSubmitListener implements View.OnClickListener {
    public final PopupSelfReportActivity activity;

    @Override
    public final void onClick(View view) {
        PopupSelfReportActivity popupSelfReportActivity = this.activity;
        // Comparing with Boolean.TRUE via areEqual treats an unset or null value as false.
        boolean dateValid = Intrinsics.areEqual(popupSelfReportActivity.getViewModel().canSelfReport.getValue(), Boolean.TRUE);
        boolean textMatches = Intrinsics.areEqual(popupSelfReportActivity.getViewModel().selfReportEnabled.getValue(), Boolean.TRUE);
        boolean canSubmit = dateValid && textMatches;
        String mismatchMessage = popupSelfReportActivity.getString(R.string.popup_confirmation_text_match_description);
        // Both false gives the too-early toast; only the date failing gives the time-left text;
        // only the text failing gives the match-description string.
        if (!dateValid && !textMatches) {
            Toast toast = Toast.makeText(popupSelfReportActivity.getApplicationContext(), popupSelfReportActivity.getString(R.string.popup_too_early_error_toast), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            toast.show();
        } else if (textMatches && !dateValid) {
            Toast toast2 = Toast.makeText(popupSelfReportActivity.getApplicationContext(), popupSelfReportActivity.getTimeLeftDescription(), Toast.LENGTH_SHORT);
            toast2.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            toast2.show();
        } else if (dateValid && !textMatches) {
            Toast toast3 = Toast.makeText(popupSelfReportActivity.getApplicationContext(), mismatchMessage, Toast.LENGTH_SHORT);
            toast3.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
            toast3.show();
        } else if (canSubmit) {
            popupSelfReportActivity.showSymptomsForm();
        }
    }

    public SelfReportSubmitListener(PopupSelfReportActivity popupSelfReportActivity) {
        this.activity = popupSelfReportActivity;
    }
}
