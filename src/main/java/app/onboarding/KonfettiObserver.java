/*
 * Starts or stops a confetti effect as the onboarding page info changes. When the page state marks
 * the final page, it streams particles from the top edge of the konfetti view. On any other page
 * it clears all running particle systems, so no confetti lingers after leaving the final page.
 */
package app.onboarding;

import android.graphics.Color;

import androidx.lifecycle.Observer;

import com.daldedex.novid.onboarding.OnboardingDialogFragment;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public final class KonfettiObserver implements Observer {
    public final Shape.DrawableShape $drawableDrop;
    public final Shape.DrawableShape $drawableStar;
    public final Shape.DrawableShape $drawableWiggle;
    public final KonfettiView $konfettiView;

    public KonfettiObserver(KonfettiView konfettiView, Shape.DrawableShape drawableWiggle, Shape.DrawableShape drawableDrop, Shape.DrawableShape drawableStar) {
        this.$konfettiView = konfettiView;
        this.$drawableWiggle = drawableWiggle;
        this.$drawableDrop = drawableDrop;
        this.$drawableStar = drawableStar;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        KonfettiView konfettiView = this.$konfettiView;
        Shape.DrawableShape drawableWiggle = this.$drawableWiggle;
        Shape.DrawableShape drawableDrop = this.$drawableDrop;
        Shape.DrawableShape drawableStar = this.$drawableStar;
        OnboardingPageInfo onboardingPageInfo = (OnboardingPageInfo) obj;
        Intrinsics.checkNotNullParameter(drawableWiggle, "$drawableWiggle");
        Intrinsics.checkNotNullParameter(drawableDrop, "$drawableDrop");
        Intrinsics.checkNotNullParameter(drawableStar, "$drawableStar");
        if (onboardingPageInfo.getOnboardingPageState().getFinalPage()) {
            Objects.requireNonNull(konfettiView);
            ParticleSystem confetti = new ParticleSystem(konfettiView);
            confetti.addColors(Color.rgb(86, 204, 242), Color.rgb(169, 172, 231), Color.rgb(242, 201, 76), Color.rgb(245, 93, 97));
            confetti.setDirection(0.0, 90.0);
            confetti.setSpeed(2.0f, 4.0f);
            confetti.setFadeOutEnabled(true);
            // Each particle lives 2000 ms and fades out instead of vanishing at the end of that
            // time.
            confetti.setTimeToLive(2000L);
            confetti.addShapes(drawableWiggle, drawableDrop, drawableStar);
            // Five sizes from 20 down to 4 all share a mass of 5, so only their size differs.
            confetti.addSizes(new Size(20, 5.0f), new Size(16, 5.0f), new Size(12, 5.0f), new Size(8, 5.0f), new Size(4, 5.0f));
            // The emitter spans x from 0 to the view's current width at y 0. If the view has not
            // been laid out yet, its width is 0 and every particle starts at the left corner.
            confetti.setPosition(0.0f, (float) konfettiView.getWidth(), 0.0f, null);
            // 30 particles per second for 2000 ms gives about 60 particles in all.
            confetti.streamFor(30, 2000L);
        } else if (!konfettiView.getActiveSystems().isEmpty()) {
            konfettiView.getActiveSystems().clear();
        }
    }
}
