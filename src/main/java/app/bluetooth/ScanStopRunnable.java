package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Completion action that calls BluetoothService.stopScan on the held service.
 */
public final class ScanStopRunnable implements k.b.u.a {

    public final BluetoothService service;

    @Override
    public final void run() {
        BluetoothService service = this.service;
        Intrinsics.e(service, "this$0");
        BluetoothService.stopScan(service);
    }

    public ScanStopRunnable(BluetoothService $receiver) {
        service = $receiver;
    }

}
