/*
 * Logs a select_item analytics event when analytics is available, then opens the fixed
 * terms-of-use address in an app that handles web links.
 */
package app.debuglog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class TermsOfUseClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public TermsOfUseClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        // The literal "item_name" key is the value of FirebaseAnalytics.Param.ITEM_NAME.
        bundle.putString("item_name", "Clicked on Terms of Use on Settings Page");
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-site.example/terms")));
    }
}
