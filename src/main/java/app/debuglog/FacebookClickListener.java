/*
 * Opens the project's Facebook page from the settings screen after logging a select_item analytics
 * event. It first tries the Facebook app's own URI scheme and falls back to the web page.
 */
package app.debuglog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class FacebookClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public FacebookClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View it) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("value", "Follow NOVID via Facebook on Settings Page");
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        try {
            // When no app handles the fb scheme, startActivity throws ActivityNotFoundException.
            // The broad catch turns that into the browser fallback.
            settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/000000000000000")));
        } catch (Exception e) {
            // Facebook app not available: open the page in the browser
            settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/exampleapp")));
        }
    }
}
