/*
 * Opens the Medium profile page from the settings page after logging a select_item event. It first
 * targets the Medium app's package. If no activity there can take the intent, it opens the same
 * address with no package set, so a browser can handle it.
 */
package app.debuglog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class MediumLinkListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public MediumLinkListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        Bundle bundle = new Bundle();
        // This event stores its text under value, not under item_name as the attributions listener
        // does.
        bundle.putString("value", "Follow Tracer via Medium on Settings Page");
        FirebaseAnalytics analytics = fragment.analytics;
        if (analytics != null) {
            analytics.logEvent("select_item", bundle);
        }
        Uri uri = Uri.parse("https://medium.com/tracer-org");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setPackage("com.medium.reader");
        try {
            // Prefer the Medium app, fall back to the website
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://medium.com/tracer-org")));
        }
    }
}
