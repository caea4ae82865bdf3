package app.analytics;

import app.audio.DeviceUtils;
import app.debuglog.DebugLog;

import n.t.c.Intrinsics;

/**
 * Success callback for the novid-android-wake topic subscription.
 */
public final class WakeGroupSubscribeListener implements j.e.a.c.n.e {
    public final InteractionSync owner;

    @Override
    public final void d(Object obj) {
        InteractionSync owner = this.owner;
        Intrinsics.e(owner, "this$0");
        // Stores the flag so InteractionUploadTask stops re-subscribing on later passes.
        DeviceUtils.putPreference(owner.prefs, "hasSubscribedFcmGroup", true);
        DebugLog.instance.logInfo("Subscribed to FCM group: novid-android-wake");
    }

    public WakeGroupSubscribeListener(InteractionSync $receiver) {
        owner = $receiver;
    }
}
