/*
 * Handles a tap on the home screen's How It Works control: it logs a select_item analytics event
 * naming that source, then navigates from the status fragment to the onboarding destination with
 * isHowItWorks set to true as an argument.
 */
package app.status.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.status.StatusFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class HowItWorksClickListener implements View.OnClickListener {
    public final StatusFragment fragment;

    public HowItWorksClickListener(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onClick(View view) {
        StatusFragment statusFragment = this.fragment;
        // Throws if the listener was built without a fragment; a null analytics instance only
        // skips the log, and navigation still happens.
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "Opened How It Works from Home Screen");
        FirebaseAnalytics firebaseAnalytics = statusFragment.analytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("select_item", bundle);
        }
        Intrinsics.checkNotNullParameter(statusFragment, "$this$findNavController");
        // findNavController throws IllegalStateException when the fragment is not inside a
        // NavHostFragment.
        NavController controller = NavHostFragment.findNavController(statusFragment);
        Intrinsics.checkNotNullExpressionValue(controller, "NavHostFragment.findNavController(this)");
        controller.navigate(R.id.navigation_onboarding, BundleKt.bundleOf(new Pair<>("isHowItWorks", Boolean.TRUE)), null);
    }
}
