/*
 * Watches an enabled flag and restyles one MaterialButton to match. When the flag is true, the
 * button gets neutral colours and a SettingsClickListener. When it is false, the button gets
 * disabled colours and a NoCodeSnackbarClickListener built with the stored view.
 */
package app.debuglog;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.google.android.material.button.MaterialButton;

public final class PopupButtonObserver implements Observer {
    public final MaterialButton button;
    public final SettingsFragment fragment;
    public final View view;

    public PopupButtonObserver(MaterialButton materialButton, SettingsFragment settingsFragment, View view) {
        this.button = materialButton;
        this.fragment = settingsFragment;
        this.view = view;
    }

    @Override
    public final void onChanged(Object value) {
        MaterialButton materialButton = this.button;
        SettingsFragment settingsFragment = this.fragment;
        View view = this.view;
        // The value must be a non-null Boolean: the cast fails on any other type, and unboxing
        // null throws NullPointerException.
        Boolean isEnabled = (Boolean) value;
        if (isEnabled) {
            Context context = settingsFragment.requireContext();
            materialButton.setBackgroundColor(context.getColor(R.color.button_primary_text_centered_bg_neutral));
            materialButton.setIconTintResource(R.color.button_primary_text_centered_text_neutral);
            // Each change installs a new click listener, which replaces the one set on the
            // previous change.
            materialButton.setOnClickListener(new SettingsClickListener(settingsFragment));
            return;
        }
        Context context = settingsFragment.requireContext();
        materialButton.setBackgroundColor(context.getColor(R.color.button_primary_text_centered_bg_disabled));
        materialButton.setIconTintResource(R.color.button_primary_text_centered_text_disabled);
        materialButton.setOnClickListener(new NoCodeSnackbarClickListener(view, settingsFragment));
    }
}
