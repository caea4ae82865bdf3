/*
 * Records that the user accepted the survey agreement, then moves to the next page.
 */
package app.onboarding;

import android.view.View;

import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyAcceptClickListener implements View.OnClickListener {
    public final OnboardingPagesFragment fragment;

    public SurveyAcceptClickListener(OnboardingPagesFragment onboardingPagesFragment) {
        this.fragment = onboardingPagesFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OnboardingPagesFragment onboardingPagesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(onboardingPagesFragment, "this$0");
        OnboardingDialogViewModel viewModel = onboardingPagesFragment.getViewModel();
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter("20210901-irb-survey", "agreementId");
        // Uses the same agreement id string as SurveyDeclineClickListener, which passes false
        // instead of true. advance runs only after this call returns.
        viewModel.repository.setAgreementAccepted("20210901-irb-survey", true);
        onboardingPagesFragment.advance();
    }
}
