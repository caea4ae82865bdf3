/*
 * Maps the checked button of the recording-mode toggle group to a RecordingMode and passes it to
 * the view model's updateNotificationState.
 */
package app.debuglog;

import app.interactions.model.RecordingMode;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class InteractionModeToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SettingsFragment fragment;

    public InteractionModeToggleListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        SettingsFragment settingsFragment = this.fragment;
        // Uncheck events only mark the group selected and return, so each mode change acts once,
        // on the newly checked button.
        if (!isChecked) {
            materialButtonToggleGroup.setSelected(true);
            return;
        }
        // The mapping is never to NEVER, prolonged to CRITICAL_ONLY and toggle_all_interactions to
        // ALL; any other id changes nothing.
        if (checkedId == R.id.never) {
            settingsFragment.getViewModel().updateNotificationState(RecordingMode.NEVER);
        } else if (checkedId != R.id.prolonged) {
            if (checkedId == R.id.toggle_all_interactions) {
                settingsFragment.getViewModel().updateNotificationState(RecordingMode.ALL);
            }
        } else {
            settingsFragment.getViewModel().updateNotificationState(RecordingMode.CRITICAL_ONLY);
        }
    }
}
