/*
 * Opens the settings screen inside the app's navigation graph when its view is clicked, using the
 * navigation controller of the hosting onboarding page.
 */
package app.onboarding;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsNavigationClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public SettingsNavigationClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "$this$findNavController");
        // findNavController searches up the fragment hierarchy for a NavHostFragment and throws
        // IllegalStateException if it finds none. No catch surrounds this call, unlike in the
        // navigate-up listeners.
        NavController navController = NavHostFragment.findNavController(onboardingPagesFragment);
        Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
        navController.navigate(R.id.navigation_settings, null, null);
    }
}
