/*
 * Hooks a follow-up listener onto an intro animation the first time that animation reports a
 * frame. The boolean ref is shared with whoever built this listener, and it is passed on to
 * OnboardingAnimationListener together with both animation views, so all of them work on the same
 * finished flag.
 */
package app.onboarding;

import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class IntroAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final LottieAnimationView $firstAnimation;
    public final Ref.BooleanRef $introFinished;
    public final LottieAnimationView $secondAnimation;
    /**
     * Update callbacks fire on every frame. This flag makes sure the follow-up listener is added
     * to the animator only once rather than once per frame.
     */
    private boolean listenerAdded;

    public IntroAnimationListener(Ref.BooleanRef introFinished, LottieAnimationView lottieAnimationView, LottieAnimationView lottieAnimationView2) {
        this.$introFinished = introFinished;
        this.$firstAnimation = lottieAnimationView;
        this.$secondAnimation = lottieAnimationView2;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Ref.BooleanRef introFinished = this.$introFinished;
        LottieAnimationView lottieAnimationView = this.$firstAnimation;
        LottieAnimationView lottieAnimationView2 = this.$secondAnimation;
        Intrinsics.checkNotNullParameter(introFinished, "$introFinished");
        Intrinsics.checkNotNullExpressionValue(valueAnimator, "listener");
        if (!this.listenerAdded) {
            this.listenerAdded = true;
            valueAnimator.addListener(new OnboardingAnimationListener(introFinished, lottieAnimationView, lottieAnimationView2));
        }
    }
}
