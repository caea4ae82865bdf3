package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import n.t.c.Intrinsics;

/**
 * Stateless shared failure listener for Nearby unsubscribe. The failure is only logged and
 * printed, never retried.
 */
public final class NearbyUnsubscribeFailureListener implements j.e.a.c.n.d {
    public static final NearbyUnsubscribeFailureListener instance = new NearbyUnsubscribeFailureListener();

    @Override
    public final void b(Exception it) {
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(it, "it");
        DebugLog.instance.logRemote(DebugLog.colorRed, Intrinsics.j("Could not unsubscribe from Nearby messages! Exception: ", it));
        it.printStackTrace();
    }
}
