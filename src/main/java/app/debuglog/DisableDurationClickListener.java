/*
 * Handles picking a disable duration from a list dialog. The clicked index is mapped to a mute
 * interval and logged to analytics, then a second dialog asks why. That dialog's item, skip and
 * cancel listeners share one new reason bundle and the chosen interval, so the cancel listener can
 * log the reason and apply the mute.
 */
package app.debuglog;

import app.settings.SettingsViewModel;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class DisableDurationClickListener implements DialogInterface.OnClickListener {
    public final Bundle bundle;
    public final SettingsFragment fragment;

    public DisableDurationClickListener(Bundle bundle2, SettingsFragment settingsFragment) {
        this.bundle = bundle2;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Bundle bundle = this.bundle;
        SettingsFragment fragment = this.fragment;
        SettingsViewModel.MuteInterval.Companion companion = SettingsViewModel.MuteInterval.Companion;
        // The which argument is the clicked item's position, so the order of the duration list
        // must match the values fromValue expects. The interval's string form is embedded in the
        // logged text.
        bundle.putString("item_name", "User decided to disable Tracer for " + companion.fromValue(which) + ".");
        FirebaseAnalytics analytics = fragment.analytics;
        if (analytics != null) {
            analytics.logEvent("SettingsFragmentSelectedDisableTime", bundle);
        }
        // The index is mapped again here rather than reusing the result from the message above.
        // Both calls take the same index, so they give the same interval.
        SettingsViewModel.MuteInterval untilEnum = companion.fromValue(which);
        // A fresh bundle, separate from the duration bundle, collects the reason answer for the
        // second dialog.
        Bundle reasonBundle = new Bundle();
        String[] reasons = fragment.getResources().getStringArray(R.array.disable_novid_reason_reasons);
        // Ask why the user wants to disable before applying the chosen duration
        new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(R.string.disable_novid_popup_reason_prompt)
                .setItems(reasons, new DisableReasonDialogListener(reasons, reasonBundle, fragment, untilEnum))
                .setNegativeButton(fragment.getString(R.string.disable_novid_popup_reason_opt_out), new DisableReasonSkipListener(reasonBundle))
                .setOnCancelListener(new DisableCancelListener(reasonBundle, fragment, untilEnum))
                .show();
    }
}
