/*
 * Shows a short snackbar warning on the view given at construction when the attached control is
 * tapped. The clicked view itself is ignored.
 */
package app.debuglog;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.snackbar.Snackbar;

public final class NoCodeSnackbarClickListener implements View.OnClickListener {
    public final View view;
    public final SettingsFragment fragment;

    public NoCodeSnackbarClickListener(View view2, SettingsFragment settingsFragment) {
        this.view = view2;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View clickedView) {
        View view = this.view;
        Fragment fragment = this.fragment;
        // -1 is Snackbar.LENGTH_SHORT. The warning text is read from the fragment's resources at
        // click time.
        Snackbar.make(view, fragment.getString(R.string.communities_no_code_warning_toast_description), -1).show();
    }
}
