/*
 * Keeps the disable switch and the danger icon in step with a managed flag from observed data. It
 * detaches the switch's listener, updates both views, and then puts the fragment's
 * disableNovidListener back.
 */
package app.debuglog;

import androidx.lifecycle.Observer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.daldedex.novid.settings.SettingsFragment;

public final class PushSwitchObserver implements Observer {
    public final SettingsFragment fragment;

    public PushSwitchObserver(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object value) {
        SettingsFragment settingsFragment = this.fragment;
        Boolean isManaged = (Boolean) value;
        // Detach the listener so the programmatic change is not handled as a user action
        Switch novidSwitch = settingsFragment.disableNovidSwitch;
        if (novidSwitch != null) {
            novidSwitch.setOnCheckedChangeListener(null);
        }
        Switch novidSwitch2 = settingsFragment.disableNovidSwitch;
        if (novidSwitch2 != null) {
            // The switch shows the inverse of the flag. true gives an unchecked switch and a
            // hidden icon; false gives a checked switch and a visible icon.
            novidSwitch2.setChecked(!isManaged);
        }
        if (!isManaged) {
            ImageView imageView = settingsFragment.dangerIcon;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView imageView2 = settingsFragment.dangerIcon;
            if (imageView2 != null) {
                imageView2.setVisibility(View.GONE);
            }
        }
        Switch novidSwitch3 = settingsFragment.disableNovidSwitch;
        if (novidSwitch3 != null) {
            // Reattaching must come after setChecked; otherwise the change would reach
            // disableNovidListener. Each field is read again and null-checked, so a missing view
            // is skipped.
            novidSwitch3.setOnCheckedChangeListener(settingsFragment.disableNovidListener);
        }
    }
}
