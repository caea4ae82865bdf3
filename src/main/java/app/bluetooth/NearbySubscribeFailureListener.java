package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import n.t.c.Intrinsics;

/**
 * A failed Nearby subscribe is only logged remotely and printed, with no retry. The held service
 * is not otherwise used.
 */
public final class NearbySubscribeFailureListener implements j.e.a.c.n.d {

    public final BluetoothService service;

    @Override
    public final void b(Exception it) {
        BluetoothService service = this.service;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(service, "this$0");
        Intrinsics.e(it, "it");
        DebugLog.instance.logRemote(DebugLog.colorRed, Intrinsics.j("Could not SUBSCRIBE to Nearby! Exception: ", it));
        it.printStackTrace();
    }

    public NearbySubscribeFailureListener(BluetoothService $receiver) {
        service = $receiver;
    }

}
