/*
 * Expands or collapses one FAQ card when it is tapped. The click first logs an analytics event
 * naming the question. It then flips the card's entry in the view model's seenFaqIds set, which
 * FaqListObserver also reads when it rebuilds the list, so the open state lasts across rebuilds.
 * The layout change is animated through the card's parent while the arrow turns half a turn.
 */
package app.faq;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.os.BundleKt;

import com.daldedex.novid.faq.FAQFragment;
import com.daldedex.novid.faq.data.FAQJson;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class FaqCardClickListener implements View.OnClickListener {
    public final AppCompatImageView $faqArrow;
    public final AppCompatTextView $faqAnswer;
    public final FAQJson $item;
    public final View $card;
    public final FAQFragment fragment;

    public FaqCardClickListener(FAQFragment faqFragment, FAQJson faqJson, View view, AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView) {
        this.fragment = faqFragment;
        this.$item = faqJson;
        this.$card = view;
        this.$faqArrow = appCompatImageView;
        this.$faqAnswer = appCompatTextView;
    }

    @Override
    public final void onClick(View view) {
        FAQFragment faqFragment = this.fragment;
        FAQJson faqJson = this.$item;
        View view2 = this.$card;
        ImageView imageView = this.$faqArrow;
        TextView textView = this.$faqAnswer;
        Intrinsics.checkNotNullParameter(faqFragment, "this$0");
        Intrinsics.checkNotNullParameter(faqJson, "$item");
        FirebaseAnalytics analytics = faqFragment.analytics;
        // Logging is skipped when the fragment has no analytics instance, and the toggle still
        // runs.
        if (analytics != null) {
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, BundleKt.bundleOf(new Pair[]{new Pair<>("item_name", Intrinsics.stringPlus("Clicked on FAQ card: ", faqJson.getQuestion()))}));
        }
        FaqViewModel viewModel = faqFragment.getViewModel();
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter(faqJson, "faq");
        String question = faqJson.getQuestion();
        // The set is keyed by question text, so a question not in it is currently collapsed and
        // this tap expands it. Two cards with the same question text would share one state.
        boolean expand = !viewModel.seenFaqIds.contains(question);
        FaqViewModel viewModel2 = faqFragment.getViewModel();
        Objects.requireNonNull(viewModel2);
        Intrinsics.checkNotNullParameter(faqJson, "faq");
        String question2 = faqJson.getQuestion();
        if (expand) {
            viewModel2.seenFaqIds.add(question2);
        } else {
            viewModel2.seenFaqIds.remove(question2);
        }
        // Must run before the visibility change, so the parent records the old layout and animates
        // the cards below the answer into their new places.
        TransitionManager.beginDelayedTransition((ViewGroup) view2.getParent());
        if (imageView != null) {
            // Pivot type 1 is RELATIVE_TO_SELF with 0.5 on both axes, so the arrow spins around
            // its own centre: 0 to 180 degrees when opening, and 180 back to 0 when closing.
            RotateAnimation rotateAnimation = expand ? new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f) : new RotateAnimation(180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            if (expand) {
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
            } else if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            rotateAnimation.setDuration(350);
            // Without fill-after the arrow would snap back to its starting angle when the 350 ms
            // animation ends.
            rotateAnimation.setFillAfter(true);
            imageView.setAnimation(rotateAnimation);
        }
    }
}
