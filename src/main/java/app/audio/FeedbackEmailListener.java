/*
 * Opens the user's email app with a feedback message when a dialog button is pressed. The subject
 * joins a fixed prefix, the device model and a value read from the application's encrypted
 * preferences. If no app takes the intent, the exception goes to Crashlytics and a toast is shown
 * instead.
 */
package app.audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.NovidApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackEmailListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public FeedbackEmailListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // If "velvaZo" is missing, this is an empty string and the subject ends in " - ".
        String velvaZo = ((NovidApplication) activity.getApplicationContext()).getEncryptedPrefs().getString("velvaZo", "");
        // SENDTO with a bare mailto: URI keeps the choice to email apps, and the recipient comes
        // from the EXTRA_EMAIL array.
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback-android@tracer.example"});
        intent.putExtra("android.intent.extra.SUBJECT", new StringBuilder("Feedback on Tracer Android version 5.2.0 - ").append((Object) Build.MODEL).append(" - ").append((Object) velvaZo).toString());
        // startActivity throws when nothing can handle the intent, so catching here keeps the
        // click from crashing the app.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast makeText = Toast.makeText(activity.getApplicationContext(), "Cannot send email.", Toast.LENGTH_SHORT);
            // Raised 100 pixels above the bottom edge.
            makeText.setGravity(Gravity.BOTTOM, 0, 100);
            makeText.show();
        }
    }
}
