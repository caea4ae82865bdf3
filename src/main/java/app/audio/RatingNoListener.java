/*
 * Handles a no answer to the rating prompt by opening a second dialog about sending feedback. That
 * dialog's yes button goes to FeedbackEmailListener, and its no button only dismisses through
 * DismissListener.
 */
package app.audio;

import android.content.DialogInterface;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class RatingNoListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final MainActivity activity = this.activity;
        // A new builder is used for each click, so each no answer opens its own feedback dialog.
        new MaterialAlertDialogBuilder(activity).setTitle(R.string.rating_prompt_send_feedback_title).setPositiveButton(R.string.rating_prompt_send_feedback_yes_button, new FeedbackEmailListener(activity)).setNegativeButton(R.string.rating_prompt_send_feedback_no_button, DismissListener.INSTANCE).show();
    }

    public RatingNoListener(final MainActivity activity) {
        this.activity = activity;
    }
}
