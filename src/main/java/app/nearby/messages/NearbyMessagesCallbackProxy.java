package app.nearby.messages;

import android.os.IBinder;

public final class NearbyMessagesCallbackProxy extends j.e.a.c.h.i.a
        implements NearbyMessagesCallback {
    /**
     * Sends calls over the binder under the INearbyMessagesCallback descriptor.
     */
    public NearbyMessagesCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.messages.internal.INearbyMessagesCallback");
    }
}
