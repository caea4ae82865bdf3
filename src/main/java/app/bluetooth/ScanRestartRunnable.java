package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Completion action that calls BluetoothService.stopScan on the held service, as ScanStopRunnable
 * does.
 */
public final class ScanRestartRunnable implements k.b.u.a {

    public final BluetoothService service;

    @Override
    public final void run() {
        BluetoothService service = this.service;
        Intrinsics.e(service, "this$0");
        BluetoothService.stopScan(service);
    }

    public ScanRestartRunnable(BluetoothService receiver) {
        service = receiver;
    }

}
