/*
 * Lets the user share an invitation text from the home screen through any app that accepts plain
 * text, logging the tap first.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class InviteShareClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public InviteShareClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Bundle bundle = new Bundle();
        // This event stores its description under the value key, while the other home handlers use
        // item_name.
        bundle.putString("value", "Sharing via Invite Others button on Home Page");
        FirebaseAnalytics analytics = homeFragment.analytics;
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("text/plain");
        // The shared text comes from the app's string resources, so it follows the device
        // language.
        intent.putExtra("android.intent.extra.TEXT", homeFragment.getString(R.string.share_text_post));
        // Wrapping the intent in a chooser shows the app picker on every tap, instead of reusing a
        // remembered default share target.
        homeFragment.startActivity(Intent.createChooser(intent, "Share copied text to..."));
    }
}
