/*
 * Lets the user skip a setup step: a click stores in the view model's repository that setup was
 * not completed, then moves on.
 */
package app.onboarding;

import android.view.View;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

public final class OptOutClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public OptOutClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        // The flag is written before advance is called, so the write is issued before the next
        // page comes up.
        onboardingPagesFragment.getViewModel().repository.setCompletedSetup(false);
        onboardingPagesFragment.advance();
    }
}
