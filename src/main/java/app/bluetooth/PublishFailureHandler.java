package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import j.e.a.c.n.d;
import n.t.c.i_2;

public final class PublishFailureHandler implements d {
    public final BluetoothService service;

    public PublishFailureHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void b(Exception exc) {
        BluetoothService this$0 = this.service;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.e(exc, "it");
        // On failure the flag is cleared, so the message is not treated as published. The
        // exception is logged and printed but not rethrown.
        this$0.nearbyPublished = false;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, i_2.j("Could not publish message! Exception: ", exc));
        exc.printStackTrace();
    }
}
