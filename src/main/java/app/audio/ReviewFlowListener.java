package app.audio;

import android.app.Activity;
import android.content.Intent;

import com.daldedex.novid.MainActivity;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

/**
 * Starts PlayCoreDialogWrapperActivity on the activity once the review request has finished.
 */
public final class ReviewFlowListener {
    public final j.e.a.e.a.f.c manager;
    public final MainActivity activity;
    public final j.e.a.e.a.h.o_2 request;

    public final void onReviewFlowComplete(final j.e.a.e.a.h.o_2 completedRequest) {
        final j.e.a.e.a.f.c manager = this.manager;
        final Activity activity = this.activity;
        final j.e.a.e.a.h.o_2 request = this.request;

        // Nothing is launched unless completedRequest.e() is true. The ReviewInfo is read from the
        // stored request, not from the argument.
        if (completedRequest.e()) {
            final ReviewInfo reviewInfo = (ReviewInfo) request.d();
            final Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            // Passes the activity's current system UI visibility along as window_flags.
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            final j.e.a.e.a.h.l_2 completionSource = new j.e.a.e.a.h.l_2<>();
            intent.putExtra("result_receiver", new j.e.a.e.a.f.b(manager.b, completionSource));
            activity.startActivity(intent);
        }
    }

    public ReviewFlowListener(final j.e.a.e.a.f.c manager, final MainActivity activity, final j.e.a.e.a.h.o_2 request) {
        this.manager = manager;
        this.activity = activity;
        this.request = request;
    }
}
