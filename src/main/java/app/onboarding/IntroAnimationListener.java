package app.onboarding;

import android.animation.ValueAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.daldedex.novid.onboarding.OnboardingPagesFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands the intro flag and both animation views to an OnboardingAnimationListener attached to the
 * animator that reports each update.
 */
public final class IntroAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final LottieAnimationView $firstAnimation;
    public final n.t.c.r_2 $introFinished;
    public final LottieAnimationView $secondAnimation;

    public IntroAnimationListener(n.t.c.r_2 introFinished, LottieAnimationView lottieAnimationView, LottieAnimationView lottieAnimationView2) {
        this.$introFinished = introFinished;
        this.$firstAnimation = lottieAnimationView;
        this.$secondAnimation = lottieAnimationView2;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        n.t.c.r_2 introFinished = this.$introFinished;
        LottieAnimationView lottieAnimationView = this.$firstAnimation;
        LottieAnimationView lottieAnimationView2 = this.$secondAnimation;
        int i = OnboardingPagesFragment.INITIAL_VALUE;
        // The intro flag must be non-null. The animator is checked under the name "listener"
        // before the new listener is added to it.
        Intrinsics.e(introFinished, "$introFinished");
        Intrinsics.d(valueAnimator, "listener");
        valueAnimator.addListener(new OnboardingAnimationListener(introFinished, lottieAnimationView, lottieAnimationView2));
    }
}
