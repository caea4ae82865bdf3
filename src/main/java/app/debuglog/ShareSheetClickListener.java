/*
 * Logs a select_item event, then offers the share_text_post string to any app that accepts plain
 * text, through the system chooser.
 */
package app.debuglog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.settings.SettingsFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class ShareSheetClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ShareSheetClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View it) {
        SettingsFragment settingsFragment = this.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("value", "Sharing via ShareSheet on Settings Page");
        FirebaseAnalytics firebaseAnalytics = settingsFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", settingsFragment.getString(R.string.share_text_post));
        // createChooser shows the app picker every time, titled with the given string, instead of
        // going to a default app.
        settingsFragment.startActivity(Intent.createChooser(intent, "Share copied text to..."));
    }
}
