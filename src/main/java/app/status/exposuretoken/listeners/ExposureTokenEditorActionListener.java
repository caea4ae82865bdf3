/*
 * Editor action listener that starts token submission when the token field fires any editor
 * action. It keeps the anchor view, the fragment and the views that
 * ExposureTokenDialogFragment.startSubmitCollection works on, and passes them on unchanged and in
 * the same order. ExposureTokenButtonStateObserver installs it only while submission is enabled,
 * together with ExposureTokenSubmitClickListener, so the keyboard action and the button take the
 * same path.
 */
package app.status.exposuretoken.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class ExposureTokenEditorActionListener implements TextView.OnEditorActionListener {
    final public View anchorView;

    final public ExposureTokenDialogFragment fragment;

    /**
     * Receives the observer's titleView and is passed as startSubmitCollection's third argument.
     */
    final public AppCompatTextView textView;

    /**
     * Receives the observer's achorView and is passed as startSubmitCollection's fourth argument.
     */
    final public MaterialButton submitButton;

    final public CardView cardView;

    final public AppCompatImageView imageView;

    final public AppCompatTextView labelView;

    final public View containerView;


    @Override
    public final boolean onEditorAction(final TextView view, int actionId, KeyEvent event) {
        View anchorView = this.anchorView;
        ExposureTokenDialogFragment fragment = this.fragment;
        AppCompatTextView textView = this.textView;
        MaterialButton submitButton = this.submitButton;
        CardView cardView = this.cardView;
        AppCompatImageView imageView = this.imageView;
        AppCompatTextView labelView = this.labelView;
        View containerView = this.containerView;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(anchorView, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Static call that takes the fragment as an explicit argument; the field order here must
        // match startSubmitCollection's parameter order.
        ExposureTokenDialogFragment.startSubmitCollection(anchorView, fragment, textView, submitButton, cardView, imageView, labelView, containerView);
        // Returning true consumes the action, so the TextView skips its default handling for it.
        return true;
    }

    /**
     * Argument order matches the observer's call, which passes titleView as textView and achorView
     * as submitButton.
     */
    public ExposureTokenEditorActionListener(View anchorView, ExposureTokenDialogFragment fragment, AppCompatTextView textView, MaterialButton submitButton,
                                      CardView cardView, AppCompatImageView imageView,
                                      AppCompatTextView labelView, View containerView) {
        this.anchorView = anchorView;
        this.fragment = fragment;
        this.textView = textView;
        this.submitButton = submitButton;
        this.cardView = cardView;
        this.imageView = imageView;
        this.labelView = labelView;
        this.containerView = containerView;
    }
}
