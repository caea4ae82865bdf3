/*
 * Opens the project's Instagram profile after logging a select_item analytics event. It prefers
 * the Instagram app and falls back to a browser.
 */
package app.debuglog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class InstagramClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public InstagramClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("value", "Follow NOVID via Instagram on Settings Page");
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://instagram.com/_u/example_app"));
        // setPackage limits the intent to the Instagram app. When that app is missing,
        // startActivity throws ActivityNotFoundException instead of opening some other handler.
        intent.setPackage("com.instagram.android");
        try {
            // Only ActivityNotFoundException is caught. The fallback intent has no package, so any
            // app that handles web links may open it.
            settingsFragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Instagram app not installed: open the profile in the browser
            settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://instagram.com/example_app")));
        }
    }
}
