/*
 * Finishes the disable flow when the reason dialog is cancelled. It makes sure the reason bundle
 * has an item_name, logs that bundle as the reason event, and then mutes for the interval captured
 * at construction.
 */
package app.debuglog;

import app.settings.SettingsViewModel;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class DisableCancelListener implements DialogInterface.OnCancelListener {
    public final Bundle bundle;
    public final SettingsViewModel.MuteInterval duration;
    public final SettingsFragment fragment;

    public DisableCancelListener(Bundle bundle, SettingsFragment settingsFragment, SettingsViewModel.MuteInterval disableDuration) {
        this.bundle = bundle;
        this.fragment = settingsFragment;
        this.duration = disableDuration;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Bundle bundle = this.bundle;
        SettingsFragment fragment = this.fragment;
        SettingsViewModel.MuteInterval duration = this.duration;
        // The bundle is shared with the dialog's item and skip listeners, which may set item_name
        // before the cancel. The fallback text is used only when neither did, so an existing
        // answer is never overwritten.
        if (!bundle.containsKey("item_name")) {
            bundle.putString("item_name",
                    "User may have not wanted to tell us why they wanted to disable Tracer. It could have been accidental.");
        }
        FirebaseAnalytics analytics = fragment.analytics;
        if (analytics != null) {
            analytics.logEvent("SettingsFragmentDisableTimeReason", bundle);
        }
        // The mute runs even when analytics is null, so a missing analytics handle never stops the
        // disable.
        fragment.getViewModel().muteFor(duration);
    }
}
