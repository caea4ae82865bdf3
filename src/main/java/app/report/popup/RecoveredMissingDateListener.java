/*
 * Click handler that shows a short toast asking for a date, centred vertically and shifted 50
 * pixels down. RecoveredSubmitListener installs it on the submit button when it resets the popup,
 * so taps there end here until another listener replaces it.
 */
package app.report.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.daldedex.novid.R;
import com.daldedex.novid.report.PopupRecoveredActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RecoveredMissingDateListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity2 = this.activity;
        Intrinsics.checkNotNullParameter(activity2, "this$0");
        Toast makeText = Toast.makeText(activity2.getApplicationContext(), R.string.popup_missing_date_error_toast, Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
        makeText.show();
    }

    public RecoveredMissingDateListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
