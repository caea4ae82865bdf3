package app.audio;

import android.content.DialogInterface;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class RatingNoListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final MainActivity activity = this.activity;
        // Replaces the rating answer with a feedback prompt. Yes goes to FeedbackEmailListener,
        // while no only dismisses through the shared DismissListener.
        new j.e.a.d.p.b(activity).h(R.string.rating_prompt_send_feedback_title).g(R.string.rating_prompt_send_feedback_yes_button, new FeedbackEmailListener(activity)).d(R.string.rating_prompt_send_feedback_no_button, DismissListener.INSTANCE).show();
    }

    public RatingNoListener(final MainActivity activity) {
        this.activity = activity;
    }
}
