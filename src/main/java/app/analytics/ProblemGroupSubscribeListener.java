/*
 * Success callback for the problem-topic subscription started by InteractionUploadTask. It sets
 * hasSubscribedProblemGroup so later passes skip subscribing, then logs the topic. It is not
 * called on failure, so the flag stays false.
 */
package app.analytics;

import app.audio.DeviceUtils;
import app.debuglog.DebugLog;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.internal.Intrinsics;

public final class ProblemGroupSubscribeListener implements OnSuccessListener<Void> {
    public final InteractionSync owner;

    @Override
    public final void onSuccess(Void obj) {
        InteractionSync owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        DeviceUtils.putBooleanPref(owner.prefs, "hasSubscribedProblemGroup", true);
        DebugLog.instance.logInfo("Subscribed to FCM group: novid-android-fml");
    }

    public ProblemGroupSubscribeListener(InteractionSync $receiver) {
        owner = $receiver;
    }
}
