/*
 * Handles a pick in the disable-reason list. It records the chosen reason in the supplied
 * analytics bundle, logs an event when the fragment has analytics, and then mutes for the stored
 * interval.
 */
package app.debuglog;

import app.settings.SettingsViewModel;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class DisableReasonDialogListener implements DialogInterface.OnClickListener {
    public final Bundle bundle;
    public final SettingsFragment fragment;
    public final String[] items;
    public final SettingsViewModel.MuteInterval untilEnum;

    public DisableReasonDialogListener(String[] items, Bundle bundle, SettingsFragment settingsFragment, SettingsViewModel.MuteInterval disableDuration) {
        this.items = items;
        this.bundle = bundle;
        this.fragment = settingsFragment;
        this.untilEnum = disableDuration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] items = this.items;
        Bundle bundle = this.bundle;
        SettingsFragment settingsFragment = this.fragment;
        SettingsViewModel.MuteInterval disableDuration = this.untilEnum;
        // which is the chosen row and must be a valid index into items. The bundle belongs to the
        // caller, so its item name is overwritten in place.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Reason why user Disabled NOVID: " + items[which]);
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("SettingsFragmentDisableTimeReason", bundle);
        }
        // Muting runs even when analytics is null; only logEvent depends on the null check.
        settingsFragment.getViewModel().muteFor(disableDuration);
    }
}
