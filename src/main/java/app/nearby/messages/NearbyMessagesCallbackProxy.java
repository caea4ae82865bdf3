/*
 * Client-side binder proxy for the status-callback interface, bound to the remote object through
 * BaseProxy under the descriptor given here.
 */
package app.nearby.messages;

import android.os.IBinder;

import com.google.android.gms.internal.nearby.BaseProxy;

public final class NearbyMessagesCallbackProxy extends BaseProxy
        implements NearbyMessagesCallback {
    public NearbyMessagesCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.messages.internal.INearbyMessagesCallback");
    }
}
