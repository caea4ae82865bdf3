package app.audio;

import android.app.Activity;

import com.daldedex.novid.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Launches the review flow (PlayCoreDialogWrapperActivity) on the activity once the review request
 * has finished.
 */
public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager manager;
    public final MainActivity activity;
    public final Task<ReviewInfo> request;

    @Override
    public final void onComplete(final Task<ReviewInfo> completedRequest) {
        final ReviewManager manager = this.manager;
        final Activity activity = this.activity;
        final Task<ReviewInfo> request = this.request;

        // Nothing is launched unless completedRequest.isSuccessful() is true. The ReviewInfo is
        // read from the stored request, not from the argument.
        if (completedRequest.isSuccessful()) {
            final ReviewInfo reviewInfo = request.getResult();
            manager.launchReviewFlow(activity, reviewInfo);
        }
    }

    public ReviewFlowListener(final ReviewManager manager, final MainActivity activity, final Task<ReviewInfo> request) {
        this.manager = manager;
        this.activity = activity;
        this.request = request;
    }
}
