/*
 * Handles a yes answer to the rating prompt. It sets the enabled state of the Play Core dialog
 * wrapper activity component and creates a ReviewManager. It then requests the review flow
 * asynchronously, and ReviewFlowListener launches it when the request completes. Last, it shows
 * the rating_prompt_yes_message toast.
 */
package app.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class RatingYesListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final MainActivity activity = this.activity;
        // The component state is set before any review call is made, with flag values 1 and 1
        // passed as they stand.
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1, 1);
        final Context applicationContext = activity.getApplicationContext();
        // Falls back to the activity when the application context is null, so the review manager
        // always gets a non-null context.
        final Context context = applicationContext == null ? activity : applicationContext;
        final ReviewManager manager = ReviewManagerFactory.create(context);
        // Without the official Play Store the request fails, and the listener then launches nothing.
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        // The manager, activity and request are handed over, so this method can return before the
        // request completes and keeps no state of its own.
        final ReviewFlowListener reviewFlowListener = new ReviewFlowListener(manager, activity, request);
        request.addOnCompleteListener(reviewFlowListener);
        final Toast value = Toast.makeText(activity, R.string.rating_prompt_yes_message, Toast.LENGTH_SHORT);
        // At the bottom, raised by 100 px. The toast shows right away, whatever the
        // review outcome.
        value.setGravity(Gravity.BOTTOM, 0, 100);
        value.show();
    }

    public RatingYesListener(final MainActivity activity) {
        this.activity = activity;
    }
}
