package app.onboarding;

import android.graphics.Color;

import androidx.lifecycle.Observer;

import com.daldedex.novid.onboarding.OnboardingDialogFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Plays confetti on pages whose state asks for it and removes leftover particles on any other
 * page, so a burst never carries over.
 */
public final class KonfettiObserver implements Observer {
    public final p.a.a.e.b.b_2 $drawableDrop;
    public final p.a.a.e.b.b_2 $drawableStar;
    public final p.a.a.e.b.b_2 $drawableWiggle;
    public final KonfettiView $konfettiView;

    public KonfettiObserver(KonfettiView konfettiView, p.a.a.e.b.b_2 drawableWiggle, p.a.a.e.b.b_2 drawableDrop, p.a.a.e.b.b_2 drawableStar) {
        this.$konfettiView = konfettiView;
        this.$drawableWiggle = drawableWiggle;
        this.$drawableDrop = drawableDrop;
        this.$drawableStar = drawableStar;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        KonfettiView konfettiView = this.$konfettiView;
        p.a.a.e.b.b_2 drawableWiggle = this.$drawableWiggle;
        p.a.a.e.b.b_2 drawableDrop = this.$drawableDrop;
        p.a.a.e.b.b_2 drawableStar = this.$drawableStar;
        OnboardingPageInfo onboardingPageInfo = (OnboardingPageInfo) obj;
        int i = OnboardingDialogFragment.INITIAL_PAGE;
        Intrinsics.e(drawableWiggle, "$drawableWiggle");
        Intrinsics.e(drawableDrop, "$drawableDrop");
        Intrinsics.e(drawableStar, "$drawableStar");
        // The observed value must be a non-null OnboardingPageInfo with a state, because it is
        // read without a null check.
        if (onboardingPageInfo.onboardingPageState.showConfetti) {
            Objects.requireNonNull(konfettiView);
            p.a.a.b confetti = new p.a.a.b(konfettiView);
            confetti.a(Color.rgb(86, 204, 242), Color.rgb(169, 172, 231), Color.rgb(242, 201, 76), Color.rgb(245, 93, 97));
            // Angles are written in degrees and converted, so the two values span a quarter turn
            // from 0 to 90.
            confetti.c_3.a = Math.toRadians(0.0);
            confetti.c_3.b = Math.toRadians(90.0);
            confetti.e(2.0f, 4.0f);
            p.a.a.e.a config = confetti.g;
            config.a_4 = true;
            config.b = 2000L;
            confetti.b(drawableWiggle, drawableDrop, drawableStar);
            confetti.c(new p.a.a.e.c(20, 0.0f, 2), new p.a.a.e.c(16, 0.0f, 2), new p.a.a.e.c(12, 0.0f, 2), new p.a.a.e.c(8, 0.0f, 2), new p.a.a.e.c(4, 0.0f, 2));
            p.a.a.b.d(confetti, 0.0f, konfettiView.getWidth(), 0.0f, null, 8);
            confetti.f(30, 2000L);
        } else if (!konfettiView.o.isEmpty()) {
            konfettiView.o.clear();
        }
    }
}
