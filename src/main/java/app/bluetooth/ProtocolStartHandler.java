package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.nearby.ScanState;
import k.b.u.d;
import n.t.c.i_2;

public final class ProtocolStartHandler implements d {
    public final BluetoothService service;

    public ProtocolStartHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    /**
     * Sets the service's scan state to PROTOCOL each time this fires; the argument itself is never
     * read.
     */
    @Override
    public final void d(Object disposable) {
        BluetoothService this$0 = this.service;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        this$0.setScanState(ScanState.PROTOCOL);
    }
}
