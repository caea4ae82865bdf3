package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import j.e.a.c.n.e;
import n.t.c.i_2;

public final class PublishStoppedHandler implements e {
    public final BluetoothService service;

    public PublishStoppedHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void d(Object result) {
        // Clears nearbyPublished before logging, so the flag shows the stop even if logging
        // throws; the result is ignored.
        BluetoothService this$0 = this.service;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        this$0.nearbyPublished = false;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, "Nearby API: Stopped publishing");
    }
}
