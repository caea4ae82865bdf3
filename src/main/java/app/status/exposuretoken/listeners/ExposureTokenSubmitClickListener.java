/*
 * Click listener that starts token submission when the submit button is tapped. It stores the
 * anchor view, the fragment and the views that ExposureTokenDialogFragment.startSubmitCollection
 * updates, and forwards them unchanged. It is the button-side twin of
 * ExposureTokenEditorActionListener: the observer installs both only while submission is enabled.
 */
package app.status.exposuretoken.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class ExposureTokenSubmitClickListener implements View.OnClickListener {
    final public View anchorView;

    final public ExposureTokenDialogFragment fragment;

    final public AppCompatTextView textView;

    /**
     * Passed as startSubmitCollection's fourth argument; the observer supplies its own achorView
     * here, not the button this listener is set on.
     */
    final public MaterialButton achorView;

    final public CardView cardView;

    final public AppCompatImageView imageView;

    final public AppCompatTextView labelView;

    final public View containerView;

    @Override
    public final void onClick(View it) {
        View anchorView = this.anchorView;
        ExposureTokenDialogFragment fragment = this.fragment;
        AppCompatTextView textView = this.textView;
        MaterialButton achorView = this.achorView;
        CardView cardView = this.cardView;
        AppCompatImageView imageView = this.imageView;
        AppCompatTextView labelView = this.labelView;
        View containerView = this.containerView;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(anchorView, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Uses the same argument order as ExposureTokenEditorActionListener, so a click and an
        // editor action submit identically.
        ExposureTokenDialogFragment.startSubmitCollection(anchorView, fragment, textView, achorView, cardView, imageView, labelView, containerView);
    }

    public ExposureTokenSubmitClickListener(View anchorView, ExposureTokenDialogFragment fragment, AppCompatTextView textView, MaterialButton achorView,
                                     CardView cardView, AppCompatImageView imageView, AppCompatTextView labelView,
                                     View containerView) {
        this.anchorView = anchorView;
        this.fragment = fragment;
        this.textView = textView;
        this.achorView = achorView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.labelView = labelView;
        this.containerView = containerView;
    }
}
