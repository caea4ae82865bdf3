/*
 * Logs a select_item analytics event and opens the privacy policy page for viewing, with the
 * stored velvaZo preference added as the ae query value.
 */
package app.debuglog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.audio.DeviceUtils;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public PrivacyPolicyClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        // The literal "item_name" is the same key as FirebaseAnalytics.Param.ITEM_NAME, which the
        // other listeners use.
        bundle.putString("item_name", "Clicked on Privacy Policy on Settings Page");
        // When analytics is null, logging is skipped, but the page still opens.
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        SharedPreferences preferences = DeviceUtils.getPrefs(settingsFragment.getContext());
        // A missing velvaZo preference gives the "" default, so the URL then ends in "ae=" with
        // no value.
        String string = preferences.getString("velvaZo", "");
        settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-site.example/privacy?ae=" + string)));
    }
}
