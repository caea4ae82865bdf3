/*
 * Switches from a one-shot Lottie animation to a looping backup view when the first animation
 * ends. The shared BooleanRef records that the switch happened. After that, further end callbacks
 * do nothing, and so does any other listener that holds the same ref.
 */
package app.onboarding

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import kotlin.jvm.internal.Ref

class OnboardingAnimationListener(
    val stopTracker: Ref.BooleanRef,
    val lottieView: LottieAnimationView,
    val lottieViewBackup: LottieAnimationView?,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // Switch to the looping backup view only once
        if(!stopTracker.element) {
            lottieView.clearAnimation()
            lottieView.visibility = View.INVISIBLE

            // With a null backup view, the primary view is still hidden and the flag is still set.
            lottieViewBackup?.visibility = View.VISIBLE
            lottieViewBackup?.playAnimation()
            lottieViewBackup?.repeatCount = ValueAnimator.INFINITE
            stopTracker.element = true
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }
}
