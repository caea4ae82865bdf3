/*
 * Handles a tap on the settings page's attributions entry. It records a select_item analytics
 * event through the fragment's analytics handle, then opens a fixed web page in whatever activity
 * handles a VIEW intent.
 */
package app.debuglog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AttributionsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public AttributionsClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Clicked on Attributions on Settings Page");
        FirebaseAnalytics analytics = fragment.analytics;
        // The analytics field may be null. In that case the event is skipped, but the page still
        // opens.
        if (analytics != null) {
            analytics.logEvent("select_item", bundle);
        }
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.tracer.example/attributions")));
    }
}
