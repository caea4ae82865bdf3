/*
 * Mirrors an observed Boolean onto the fragment's disableUltraSwitch. Each change clears the
 * switch's checked listener, sets the checked state, then reinstalls disableUltraListener. This
 * keeps programmatic updates from being handled as user toggles.
 */
package app.debuglog;

import android.widget.Switch;

import androidx.lifecycle.Observer;

import com.daldedex.novid.settings.SettingsFragment;

public final class SwitchStateObserver implements Observer {
    public final SettingsFragment fragment;

    public SwitchStateObserver(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsFragment fragment = this.fragment;
        Boolean isEnabled = (Boolean) obj;
        // Detach the listener so the programmatic update does not trigger it
        Switch enabledSwitch = fragment.disableUltraSwitch;
        if (enabledSwitch != null) {
            enabledSwitch.setOnCheckedChangeListener(null);
        }
        Switch checkedSwitch = fragment.disableUltraSwitch;
        if (checkedSwitch != null) {
            // setChecked takes a primitive, so the Boolean is unboxed here and observed values
            // must be non-null.
            checkedSwitch.setChecked(isEnabled);
        }
        Switch listenedSwitch = fragment.disableUltraSwitch;
        if (listenedSwitch != null) {
            listenedSwitch.setOnCheckedChangeListener(fragment.disableUltraListener);
        }
    }
}
