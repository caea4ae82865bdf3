/*
 * Failure callback for a Nearby subscription. It logs the exception text in red to the remote
 * debug log and prints its stack trace. Nothing on the service changes, and no retry is started
 * here.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnFailureListener;

public final class NearbySubscribeFailureListener implements OnFailureListener {

    public final BluetoothService service;

    @Override
    public final void onFailure(Exception it) {
        BluetoothService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        DebugLog.instance.logRemote(DebugLog.colorRed, Intrinsics.stringPlus("Could not SUBSCRIBE to Nearby! Exception: ", it));
        it.printStackTrace();
    }

    public NearbySubscribeFailureListener(BluetoothService $receiver) {
        service = $receiver;
    }

}
