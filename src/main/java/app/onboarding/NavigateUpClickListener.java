/*
 * Navigates one step up the back stack of the hosting onboarding page when its view is clicked.
 */
package app.onboarding;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NavigateUpClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public NavigateUpClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        // Failures are swallowed, including a missing NavHostFragment making findNavController
        // throw. The click then has no effect instead of crashing the screen.
        try {
            Intrinsics.checkNotNullParameter(onboardingPagesFragment, "$this$findNavController");
            NavController navController = NavHostFragment.findNavController(onboardingPagesFragment);
            Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
            // The boolean result saying whether navigation happened is dropped.
            navController.navigateUp();
        } catch (Exception unused) {
        }
    }
}
