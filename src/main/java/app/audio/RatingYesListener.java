package app.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

import j.e.a.e.a.b.c1;

import java.util.concurrent.Executor;

public final class RatingYesListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final MainActivity activity = this.activity;
        c1.G(activity.getPackageManager(), new ComponentName(activity.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1);
        final Context applicationContext = activity.getApplicationContext();
        // Falls back to the activity itself when there is no application context.
        final Context context = applicationContext == null ? activity : applicationContext;
        final j.e.a.e.a.f.c manager = new j.e.a.e.a.f.c(new j.e.a.e.a.f.h_2(context));
        final j.e.a.e.a.f.h_2 reviewService = manager.a;
        final j.e.a.e.a.d.f_2 logger = j.e.a.e.a.f.h_2.c;
        logger.b(4, "requestInAppReview (%s)", new Object[] { reviewService.b });
        j.e.a.e.a.h.o_2 request;
        // A null reviewService.a is logged as a missing or unofficial Play Store. The request then
        // carries a j.e.a.e.a.f.e object instead of going to the service.
        if (reviewService.a == null) {
            logger.b(6, "Play Store app is either not installed or not the official version", new Object[0]);
            final j.e.a.e.a.f.e error = new j.e.a.e.a.f.e();
            request = new j.e.a.e.a.h.o_2();
            request.b(error);
        }
        else {
            final j.e.a.e.a.h.l_2 completionSource = new j.e.a.e.a.h.l_2<>();
            reviewService.a.a(new j.e.a.e.a.f.f_2(reviewService, completionSource, completionSource));
            request = completionSource.a;
        }
        final ReviewFlowListener reviewFlowListener = new ReviewFlowListener(manager, activity, request);
        final Executor executor = j.e.a.e.a.h.c.a;
        request.b.a(new j.e.a.e.a.h.e<>(executor, reviewFlowListener));
        request.c();
        final Toast value = Toast.makeText(activity, R.string.rating_prompt_yes_message, Toast.LENGTH_SHORT);
        // Gravity 80 is Gravity.BOTTOM, raised by 100 px. The toast shows right away, whatever the
        // review outcome.
        value.setGravity(80, 0, 100);
        value.show();
    }

    public RatingYesListener(final MainActivity activity) {
        this.activity = activity;
    }
}
