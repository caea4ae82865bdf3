/*
 * Passes the survey switch's state to the repository's community notification setting under a
 * fixed key. This happens on each checked change, whether it came from a tap or from setChecked.
 */
package app.debuglog;

import app.settings.SettingsViewModel;
import android.widget.CompoundButton;

import com.daldedex.novid.settings.SettingsFragment;

public final class IrbSurveyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public IrbSurveyToggleListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsFragment fragment = this.fragment;
        SettingsViewModel viewModel = fragment.getViewModel();
        viewModel.repository.setCommunityNotify("20210901-irb-survey", isChecked);
    }
}
