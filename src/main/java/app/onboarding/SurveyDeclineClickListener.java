/*
 * Records that the user declined the survey agreement, then moves on, so declining does not stop
 * the onboarding flow.
 */
package app.onboarding;

import android.view.View;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyDeclineClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public SurveyDeclineClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        OnboardingDialogViewModel viewModel = onboardingPagesFragment.getViewModel();
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter("20210901-irb-survey", "agreementId");
        // Same agreement id as the accept listener, but with false. The repository call returns
        // before advance switches the page.
        viewModel.repository.setAgreementAccepted("20210901-irb-survey", false);
        onboardingPagesFragment.advance();
    }
}
