/*
 * Keeps the settings page's recording-mode toggle group in step with an observed RecordingMode. On
 * each change it detaches the group's checked listener, checks the button for the mode, and
 * reattaches the same listener. As a result only user taps reach that listener.
 */
package app.debuglog;

import androidx.lifecycle.Observer;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.interactions.model.RecordingMode;

public final class DisableOptionObserver implements Observer {
    public final SettingsFragment fragment;

    public DisableOptionObserver(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsFragment fragment = this.fragment;
        RecordingMode mode = (RecordingMode) obj;
        // Detach the listener so the programmatic check does not trigger it
        MaterialButtonToggleGroup group = fragment.alertToggles;
        if (group != null) {
            group.removeOnButtonCheckedListener(fragment.alertTogglesListener);
        }
        int index;
        // NEVER maps to index 1 and CRITICAL_ONLY to 2. Null or any other mode gets -1, which
        // falls through to the all-interactions button. For example, CRITICAL_ONLY gives index 2
        // and checks prolongedButton.
        if (mode == null) {
            index = -1;
        } else {
            index = mode == RecordingMode.NEVER ? 1 : mode == RecordingMode.CRITICAL_ONLY ? 2 : -1;
        }
        MaterialButton button;
        if (index != 1) {
            if (index != 2) {
                button = fragment.toggleAllInteractionsButton;
            } else {
                button = fragment.prolongedButton;
            }
        } else {
            button = fragment.neverButton;
        }
        // Button fields may be null while views are unbound. Then nothing is checked, but the
        // listener is still reattached below.
        if (button != null) {
            button.setChecked(true);
        }
        MaterialButtonToggleGroup listenedGroup = fragment.alertToggles;
        if (listenedGroup != null) {
            listenedGroup.addOnButtonCheckedListener(fragment.alertTogglesListener);
        }
    }
}
