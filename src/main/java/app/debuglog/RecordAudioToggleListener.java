/*
 * Stores the switch state as the repository's managed flag. When the switch is turned on without
 * RECORD_AUDIO permission, it navigates to the permission-error destination with no arguments.
 */
package app.debuglog;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.navigation.fragment.NavHostFragment;

import app.audio.AppPermissions;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;

public final class RecordAudioToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public RecordAudioToggleListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        SettingsFragment settingsFragment = this.fragment;
        // The flag is written before the permission check, so it is set on even when the
        // permission is missing.
        settingsFragment.getViewModel().repository.setManaged(isChecked);
        if (isChecked) {
            Object companion = AppPermissions.Companion;
            Context context = view.getContext();
            if (!new AppPermissions(context).isGranted("android.permission.RECORD_AUDIO")) {
                NavHostFragment.findNavController(settingsFragment).navigate(R.id.navigation_permission_error, null, null);
            }
        }
    }
}
