/*
 * Reacts to each new enabled flag from an observed value by restyling the submit button and
 * swapping the listeners on both the button and the token field. On true the button gets neutral
 * colors, and both a click and an editor action start submission through
 * ExposureTokenDialogFragment.startSubmitCollection. On false it gets disabled colors, and both
 * only show the early-results Snackbar. Each set call replaces the widget's previous listener
 * rather than adding one, so the latest value alone decides what the button and keyboard do.
 */
package app.status.exposuretoken.listeners;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.daldedex.novid.R;
import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds every view that either pair of listeners needs, so each value change can build fresh
 * listeners without looking views up again.
 */
public final class ExposureTokenButtonStateObserver implements Observer<Object> {
    /**
     * Button whose colors and click listener change with the flag.
     */
    final public MaterialButton button;

    final public ExposureTokenDialogFragment fragment;

    /**
     * Token field whose editor action listener changes with the flag.
     */
    final public EditText editText;

    final public View anchorView;

    /**
     * Handed to the submit listeners as their text view argument.
     */
    final public AppCompatTextView titleView;

    /**
     * Handed to the submit listeners as their button argument; it is separate from button, which
     * is the widget restyled here.
     */
    final public MaterialButton achorView;

    final public CardView cardView;

    final public AppCompatImageView imageView;

    final public AppCompatTextView labelView;

    final public View containerView;

    @Override
    public final void onChanged(Object it) {

        MaterialButton button = this.button;
        ExposureTokenDialogFragment fragment = this.fragment;
        EditText editText = this.editText;
        View anchorView = this.anchorView;
        AppCompatTextView titleView = this.titleView;
        MaterialButton achorView = this.achorView;
        CardView cardView = this.cardView;
        AppCompatImageView imageView = this.imageView;
        AppCompatTextView labelView = this.labelView;
        View containerView = this.containerView;
        // The cast throws ClassCastException for any non-Boolean value; null passes the cast but
        // is rejected by the check below before unboxing.
        Boolean isEnabled = (Boolean) it;
        int initialIndex = ExposureTokenDialogFragment.initialIndex;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(anchorView, "$view");
        Intrinsics.checkNotNullExpressionValue(isEnabled, "isEnabled");

        // Unboxes the flag: true installs the submit listeners and false installs the alert
        // listeners.
        if (isEnabled) {
            // requireContext throws IllegalStateException if a value arrives while the fragment is
            // detached.
            Context context = fragment.requireContext();
            button.setBackgroundColor(context.getColor(R.color.button_primary_text_centered_bg_neutral));
            button.setIconTintResource(R.color.button_primary_text_centered_text_neutral);
            // Both submit listeners get the same eight arguments in the same order, so the
            // keyboard action and the button click start an identical submission.
            editText.setOnEditorActionListener(new ExposureTokenEditorActionListener(anchorView, fragment, titleView, achorView, cardView, imageView, labelView, containerView));
            button.setOnClickListener(new ExposureTokenSubmitClickListener(anchorView, fragment, titleView, achorView, cardView, imageView, labelView, containerView));
        } else {
            Context context = fragment.requireContext();
            button.setBackgroundColor(context.getColor(R.color.button_primary_text_centered_bg_disabled));
            button.setIconTintResource(R.color.button_primary_text_centered_text_disabled);
            // Only anchorView and fragment are needed here, because the alert listeners show a
            // Snackbar and touch no other views.
            button.setOnClickListener(new EarlyResultsAlertClickListener(anchorView, fragment));
            editText.setOnEditorActionListener(new EarlyResultsAlertEditorListener(anchorView, fragment));
        }

    }

    /**
     * Only stores references; nothing is registered until the observer is attached and onChanged
     * runs.
     */
    public ExposureTokenButtonStateObserver(MaterialButton button, ExposureTokenDialogFragment fragment, EditText editText, View anchorView, AppCompatTextView titleView,
                                     MaterialButton achorView, CardView cardView, AppCompatImageView imageView,
                                     AppCompatTextView labelView, View containerView) {
        this.button = button;
        this.fragment = fragment;
        this.editText = editText;
        this.anchorView = anchorView;
        this.titleView = titleView;
        this.achorView = achorView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.labelView = labelView;
        this.containerView = containerView;
    }
}
