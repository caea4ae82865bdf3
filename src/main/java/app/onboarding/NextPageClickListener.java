/*
 * Moves the onboarding flow on when its view is clicked by calling the page fragment's advance
 * method, which holds all the page-changing logic. The listener keeps no state besides the
 * fragment it was built with.
 */
package app.onboarding;

import android.view.View;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NextPageClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public NextPageClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        onboardingPagesFragment.advance();
    }
}
