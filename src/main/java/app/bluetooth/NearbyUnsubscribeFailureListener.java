/*
 * Failure callback for unsubscribing from Nearby messages. It logs the exception in red remotely
 * and prints the stack trace. It holds no state, so the single static instance serves every call.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnFailureListener;

public final class NearbyUnsubscribeFailureListener implements OnFailureListener {
    public static final NearbyUnsubscribeFailureListener instance = new NearbyUnsubscribeFailureListener();

    @Override
    public final void onFailure(Exception it) {
        Intrinsics.checkNotNullParameter(it, "it");
        DebugLog.instance.logRemote(DebugLog.colorRed, Intrinsics.stringPlus("Could not unsubscribe from Nearby messages! Exception: ", it));
        it.printStackTrace();
    }
}
