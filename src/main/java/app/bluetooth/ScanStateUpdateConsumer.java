package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Forwards each scan result to BluetoothService.onScanResult for the held service, as
 * ScanStateConsumer does.
 */
public final class ScanStateUpdateConsumer implements k.b.u.d {

    public final BluetoothService service;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        j.g.a.s0.e it = (j.g.a.s0.e) value;
        Intrinsics.e(service, "this$0");
        Intrinsics.d(it, "it");
        BluetoothService.onScanResult(service, it);
    }

    public ScanStateUpdateConsumer(BluetoothService $receiver) {
        service = $receiver;
    }

}
