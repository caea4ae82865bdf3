package app.audio;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

public final class RatingPromptObserver implements g.p.c0 {
    public final MainActivity activity;

    @Override
    public final void a(final Object o) {
        final MainActivity activity = this.activity;
        final Boolean showRatingPrompt = (Boolean)o;
        // A null value throws NullPointerException on unboxing, and false does nothing. Yes goes
        // to RatingYesListener, no goes to RatingNoListener.
        if (showRatingPrompt) {
            new j.e.a.d.p.b(activity).h(R.string.rating_prompt_title).c(R.string.rating_prompt_message).g(R.string.rating_prompt_initial_yes_button, new RatingYesListener(activity)).d(R.string.rating_prompt_initial_no_button, new RatingNoListener(activity));
        }
    }

    public RatingPromptObserver(final MainActivity activity) {
        this.activity = activity;
    }
}
