/*
 * Click handler that closes the recovered popup by finishing the activity it was built with.
 * RecoveredSubmitStateObserver installs it on the submit button after a 200 response.
 */
package app.report.popup;

import android.view.View;

import com.daldedex.novid.report.PopupRecoveredActivity;

public final class RecoveredCloseListener implements View.OnClickListener {
    public final PopupRecoveredActivity activity;

    @Override
    public final void onClick(View view) {
        PopupRecoveredActivity popupRecoveredActivity = this.activity;
        popupRecoveredActivity.finish();
    }

    public RecoveredCloseListener(PopupRecoveredActivity popupRecoveredActivity) {
        this.activity = popupRecoveredActivity;
    }
}
