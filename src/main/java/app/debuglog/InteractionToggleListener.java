/*
 * Handles the main interaction switch. When the view model is managed, the switch is forced back
 * on. Otherwise, turning it on opens the snooze dialog and turning it off calls muteFor with null.
 */
package app.debuglog;

import android.widget.CompoundButton;

import com.daldedex.novid.settings.SettingsFragment;

public final class InteractionToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public InteractionToggleListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {
        SettingsFragment settingsFragment = this.fragment;
        if (settingsFragment.getViewModel().managed) {
            compoundButton.setChecked(true);
        } else if (isEnabled) {
            settingsFragment.showSnoozeDialog();
        } else {
            settingsFragment.getViewModel().muteFor(null);
        }
    }
}
