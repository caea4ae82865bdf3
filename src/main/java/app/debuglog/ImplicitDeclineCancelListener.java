/*
 * Handles dismissal of a dialog about disabling. It writes a fallback item_name only when no
 * earlier choice stored one, then resets the disable switch to unchecked so the switch does not
 * stay on after the user backed out.
 */
package app.debuglog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Switch;

import com.daldedex.novid.settings.SettingsFragment;

public final class ImplicitDeclineCancelListener implements DialogInterface.OnCancelListener {
    public final Bundle bundle;
    public final SettingsFragment fragment;

    public ImplicitDeclineCancelListener(Bundle bundle, SettingsFragment settingsFragment) {
        this.bundle = bundle;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Bundle bundle = this.bundle;
        SettingsFragment fragment = this.fragment;
        if (!bundle.containsKey("item_name")) {
            bundle.putString("item_name", "User implicitly decided against disabling Tracer. Could have been accidental.");
        }
        Switch disableSwitch = fragment.disableNovidSwitch;
        if (disableSwitch != null) {
            disableSwitch.setChecked(false);
        }
    }
}
