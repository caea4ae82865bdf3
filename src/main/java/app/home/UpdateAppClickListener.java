/*
 * Home screen update button handler. It logs the tap as an analytics selection and then opens the
 * app's store listing page through a VIEW intent.
 */
package app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldedex.novid.home.HomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateAppClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public UpdateAppClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Clicked on Update Button on Home Page");
        FirebaseAnalytics analytics = homeFragment.analytics;
        // Without an analytics instance the event is skipped, but the store page still opens.
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        }
        homeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.daldedex.novid")));
    }
}
