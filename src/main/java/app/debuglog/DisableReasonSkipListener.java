/*
 * Handles the skip button of the reason dialog: it stores a fixed item name in the supplied bundle
 * and cancels the dialog.
 */
package app.debuglog;

import android.content.DialogInterface;
import android.os.Bundle;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class DisableReasonSkipListener implements DialogInterface.OnClickListener {
    public final Bundle bundle;

    public DisableReasonSkipListener(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Bundle bundle = this.bundle;
        // No event is logged and muteFor is not called here, so only the bundle entry and the
        // cancel take effect.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User did not want to tell reason why they wanted to disable NOVID.");
        dialog.cancel();
    }
}
