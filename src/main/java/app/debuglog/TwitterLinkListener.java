/*
 * Opens the Twitter profile from the settings page after logging a select_item event with its text
 * under value. It tries the app URI scheme first and, if that launch throws, opens the web profile
 * instead.
 */
package app.debuglog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class TwitterLinkListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public TwitterLinkListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("value", "Follow Tracer via Twitter on Settings Page");
        FirebaseAnalytics analytics = fragment.analytics;
        if (analytics != null) {
            analytics.logEvent("select_item", bundle);
        }
        // Any exception is caught here, not only ActivityNotFoundException, so every failure of
        // the app-scheme launch falls back to the browser. The fallback call itself is not wrapped
        // in a try.
        try {
            // Prefer the Twitter app, fall back to the website
            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=tracerapp")));
        } catch (Exception e) {
            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/#!/tracerapp")));
        }
    }
}
