/*
 * Adds a community through the settings fragment's view model whenever the attached view is
 * clicked. The view model is fetched on each click, and the clicked view is not used.
 */
package app.debuglog;

import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        fragment.getViewModel().addCommunity();
    }
}
