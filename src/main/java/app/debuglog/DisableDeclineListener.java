/*
 * Handles a dialog's negative button. It writes an explicit decline message into the shared
 * bundle, then cancels the dialog, so a cancel listener that checks for item_name keeps this text.
 */
package app.debuglog;

import android.content.DialogInterface;
import android.os.Bundle;

public final class DisableDeclineListener implements DialogInterface.OnClickListener {
    public final Bundle bundle;

    public DisableDeclineListener(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = this.bundle;
        bundle.putString("item_name", "User purposefully decided against disabling Tracer.");
        dialogInterface.cancel();
    }
}
