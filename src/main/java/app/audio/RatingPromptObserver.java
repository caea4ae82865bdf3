/*
 * Shows the two-button rating dialog for each true emission. Yes goes to RatingYesListener and no
 * goes to RatingNoListener.
 */
package app.audio;

import androidx.lifecycle.Observer;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class RatingPromptObserver implements Observer {
    public final MainActivity activity;

    @Override
    public final void onChanged(final Object o) {
        final MainActivity activity = this.activity;
        final Boolean showRatingPrompt = (Boolean)o;
        // Each true value builds and shows a new dialog, so repeated true emissions open more than
        // one prompt; false does nothing.
        if (showRatingPrompt) {
            new MaterialAlertDialogBuilder(activity).setTitle(R.string.rating_prompt_title).setMessage(R.string.rating_prompt_message).setPositiveButton(R.string.rating_prompt_initial_yes_button, new RatingYesListener(activity)).setNegativeButton(R.string.rating_prompt_initial_no_button, new RatingNoListener(activity)).show();
        }
    }

    public RatingPromptObserver(final MainActivity activity) {
        this.activity = activity;
    }
}
