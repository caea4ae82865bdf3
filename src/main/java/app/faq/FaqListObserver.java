/*
 * Rebuilds the whole FAQ list inside the fragment's faqLayout each time the observed list of
 * FAQJson entries changes. It drops entries not meant for Android and sorts the rest with
 * SequenceComparator. It then inflates a header whenever the header title changes, plus one card
 * per entry, each wired to a FaqCardClickListener. Answers stay open only for questions in the
 * view model's seenFaqIds, except the entry whose sequence number equals the constructor's target,
 * which is opened and remembered in highlightView. When such a target exists, a coroutine on the
 * fragment's lifecycle scope runs ScrollAfterDelay to bring it into view.
 */
package app.faq;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.faq.FAQFragment;
import com.daldedex.novid.faq.data.FAQJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class FaqListObserver implements Observer {
    /**
     * The ScrollView is handed on to ScrollAfterDelay once a highlighted card exists.
     */
    public final ScrollView $scrollView;
    /**
     * Sequence number of the entry to open and scroll to. A null value means no entry is targeted.
     */
    public final Integer $targetSequence;
    public final FAQFragment fragment;

    public FaqListObserver(FAQFragment faqFragment, Integer num, ScrollView scrollView) {
        this.fragment = faqFragment;
        this.$targetSequence = num;
        this.$scrollView = scrollView;
    }

    @Override
    public final void onChanged(Object obj) {
        FAQFragment faqFragment = this.fragment;
        Integer num = this.$targetSequence;
        ScrollView scrollView = this.$scrollView;
        List list = (List) obj;
        Intrinsics.checkNotNullParameter(faqFragment, "this$0");
        LinearLayoutCompat linearLayoutCompat = faqFragment.faqLayout;
        if (linearLayoutCompat != null) {
            // Clearing first makes each emission a full rebuild, rather than adding cards after
            // those of the previous list.
            linearLayoutCompat.removeAllViews();
            LinearLayoutCompat linearLayoutCompat2 = faqFragment.faqLayout;
            if (linearLayoutCompat2 != null) {
                // The weight sum is the size of the unfiltered list, counted before entries for
                // other platforms are removed.
                linearLayoutCompat2.setWeightSum((float) list.size());
                Bundle arguments = faqFragment.getArguments();
                if (arguments != null) {
                    // The jump request is removed from the arguments on every rebuild. This
                    // observer still uses the target captured in its constructor.
                    arguments.remove("com.novid.actions.ACTION_JUMP_TO_FAQ_ITEM");
                }
                // Reset so that a card highlighted by an earlier list causes no scroll when
                // nothing in this list matches.
                faqFragment.highlightView = null;
                // Headers start afresh with each rebuild, so a first title that ended the last list
                // still gets its header.
                faqFragment.savedKey = null;
                Intrinsics.checkNotNullExpressionValue(list, "faqs");
                // Keep only the entries meant to be shown on Android
                ArrayList androidFaqs = new ArrayList();
                Iterator faqIterator = list.iterator();
                while (faqIterator.hasNext()) {
                    Object next = faqIterator.next();
                    FAQJson faqJson = (FAQJson) next;
                    if (Intrinsics.areEqual(faqJson.getDisplayOn(), "android") || Intrinsics.areEqual(faqJson.getDisplayOn(), "both")) {
                        androidFaqs.add(next);
                    }
                }
                // The index counts only the filtered, sorted entries, so index 0 is the first card
                // actually shown.
                Iterator iterator = CollectionsKt.sortedWith(androidFaqs, new SequenceComparator<>()).iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = index + 1;
                    // Guards against the int counter wrapping past Integer.MAX_VALUE.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    FAQJson faq = (FAQJson) next;
                    // The first header gets no top margin, so the list starts flush. Index 0 gives
                    // 0, and every later index uses the fragment's sidePadding.
                    int sidePadding = index == 0 ? 0 : faqFragment.sidePadding;
                    // A header is added only when the title differs from the previous entry's.
                    // Sorted titles A, A, B yield headers before the first and third cards, and a
                    // title that reappears after another one gets a second header.
                    if (!Intrinsics.areEqual(faq.getHeaderTitle(), faqFragment.savedKey)) {
                        String headerTitle = faq.getHeaderTitle();
                        faqFragment.savedKey = headerTitle;
                        View inflate = faqFragment.getLayoutInflater().inflate(R.layout.faq_header, (ViewGroup) null);
                        AppCompatTextView appCompatTextView;
                        if (inflate == null || (appCompatTextView = (AppCompatTextView) inflate.findViewById(R.id.headerText)) == null) {
                            appCompatTextView = null;
                        } else {
                            appCompatTextView.setText(headerTitle);
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the
                            // full width and is as tall as its text.
                            LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(-1, -2);
                            layoutParams.topMargin = sidePadding;
                            layoutParams.bottomMargin = faqFragment.bottomPadding;
                            appCompatTextView.setLayoutParams(layoutParams);
                        }
                        LinearLayoutCompat linearLayoutCompat3 = faqFragment.faqLayout;
                        if (linearLayoutCompat3 != null) {
                            linearLayoutCompat3.addView(appCompatTextView);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("faqLayout");
                            throw null;
                        }
                    }
                    View inflate2 = faqFragment.getLayoutInflater().inflate(R.layout.faq_view, (ViewGroup) null);
                    AppCompatTextView appCompatTextView2;
                    if (inflate2 == null) {
                        appCompatTextView2 = null;
                    } else {
                        appCompatTextView2 = (AppCompatTextView) inflate2.findViewById(R.id.faqQuestion);
                    }
                    AppCompatTextView appCompatTextView3;
                    if (inflate2 == null) {
                        appCompatTextView3 = null;
                    } else {
                        appCompatTextView3 = (AppCompatTextView) inflate2.findViewById(R.id.faqAnswer);
                    }
                    AppCompatImageView appCompatImageView = inflate2 == null ? null : (AppCompatImageView) inflate2.findViewById(R.id.faqArrow);
                    FaqViewModel viewModel = faqFragment.getViewModel();
                    Objects.requireNonNull(viewModel);
                    Intrinsics.checkNotNullParameter(faq, "faq");
                    String question = faq.getQuestion();
                    // Cards whose question is not in seenFaqIds start collapsed, so answers opened
                    // earlier stay open after a rebuild.
                    if (!viewModel.seenFaqIds.contains(question) && appCompatTextView3 != null) {
                        appCompatTextView3.setVisibility(View.GONE);
                    }
                    if (appCompatTextView2 != null) {
                        appCompatTextView2.setText(faq.getQuestion());
                    }
                    if (appCompatTextView3 != null) {
                        // Answers are parsed as HTML. Compact mode separates block elements with
                        // single line breaks, and the link movement method set next makes their
                        // links tappable.
                        appCompatTextView3.setText(HtmlCompat.fromHtml(faq.getAnswer(), HtmlCompat.FROM_HTML_MODE_COMPACT));
                    }
                    if (appCompatTextView3 != null) {
                        appCompatTextView3.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    if (inflate2 != null) {
                        inflate2.setOnClickListener(new FaqCardClickListener(faqFragment, faq, inflate2, appCompatImageView, appCompatTextView3));
                    }
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayoutCompat.LayoutParams(-1, -2);
                    layoutParams2.setMarginStart(0);
                    layoutParams2.setMarginEnd(0);
                    // Cards are spaced by the fragment's topPadding below each one, with no side
                    // margins.
                    layoutParams2.bottomMargin = faqFragment.topPadding;
                    inflate2.setLayoutParams(layoutParams2);
                    LinearLayoutCompat linearLayoutCompat4 = faqFragment.faqLayout;
                    if (linearLayoutCompat4 != null) {
                        linearLayoutCompat4.addView(inflate2);
                        int sequenceNumber = faq.getSequenceNumber();
                        // The target card is forced open even if its question is not in
                        // seenFaqIds. If several entries share the sequence number, the last one
                        // becomes highlightView.
                        if (num != null && sequenceNumber == num.intValue()) {
                            if (appCompatTextView3 != null) {
                                appCompatTextView3.setVisibility(View.VISIBLE);
                            }
                            faqFragment.highlightView = inflate2;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("faqLayout");
                        throw null;
                    }
                    index = nextIndex;
                }
                View view4 = faqFragment.highlightView;
                if (view4 != null) {
                    // Scroll to the requested entry once the list is laid out
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(faqFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ScrollAfterDelay(faqFragment, scrollView, view4).scroll(continuation));
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("faqLayout");
            throw null;
        }
        // faqLayout must be set before the first emission, otherwise the observer throws
        // UninitializedPropertyAccessException.
        Intrinsics.throwUninitializedPropertyAccessException("faqLayout");
        throw null;
    }
}
