/*
 * Opens the onboarding screens in how-it-works mode from the home screen, after logging the tap as
 * an analytics selection.
 */
package app.home;

import android.os.Bundle;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.home.HomeFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class HowItWorksClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public HowItWorksClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onClick(View view) {
        HomeFragment homeFragment = this.fragment;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Opened How It Works from Home Screen");
        FirebaseAnalytics analytics = homeFragment.analytics;
        // Without an analytics instance the event is skipped, but navigation still happens.
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        }
        // Any exception from finding the NavController or navigating is swallowed, so a failed
        // navigation leaves the home screen as it is.
        try {
            Intrinsics.checkParameterIsNotNull(homeFragment, "$this$findNavController");
            NavController navController = NavHostFragment.findNavController(homeFragment);
            Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
            // The isHowItWorks argument set to true goes to the onboarding destination. Null
            // NavOptions keep the graph's default navigation behaviour.
            navController.navigate(R.id.navigation_onboarding, BundleKt.bundleOf(new Pair[]{new Pair<>("isHowItWorks", Boolean.TRUE)}), null);
        } catch (Exception unused) {
        }
    }
}
