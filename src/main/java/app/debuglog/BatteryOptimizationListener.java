/*
 * Reacts to the battery-optimization switch on the settings fragment by launching a system
 * settings screen, chosen by the new checked state.
 */
package app.debuglog;

import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.settings.SettingsFragment;

public final class BatteryOptimizationListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public BatteryOptimizationListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Fragment fragment = this.fragment;
        Intent intent;
        // Turning the switch on asks the system to exempt this app, so the intent carries a
        // package: URI built from the view's context. Turning it off opens the general
        // optimization settings screen with no data URI.
        if (isChecked) {
            intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + compoundButton.getContext().getPackageName()));
        } else {
            intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        }
        fragment.startActivity(intent);
    }
}
