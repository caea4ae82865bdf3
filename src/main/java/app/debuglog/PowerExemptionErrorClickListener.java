/*
 * On click, navigates from the settings fragment to the permission-error destination. It passes
 * SHOW_AS_INFO_PAGE set to the name of ERROR_POWER_EXEMPTION, which tells that destination which
 * page type to show.
 */
package app.debuglog;

import android.view.View;

import androidx.core.os.BundleKt;
import androidx.navigation.fragment.NavHostFragment;

import app.error.dialog.DialogPageType;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;

import kotlin.Pair;

public final class PowerExemptionErrorClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public PowerExemptionErrorClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment settingsFragment = this.fragment;
        // name() passes the enum as a plain string, here "ERROR_POWER_EXEMPTION". The navigation
        // options are null.
        NavHostFragment.findNavController(settingsFragment).navigate(R.id.navigation_permission_error, BundleKt.bundleOf(new Pair[]{new Pair<>("SHOW_AS_INFO_PAGE", DialogPageType.ERROR_POWER_EXEMPTION.name())}), null);
    }
}
