package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Scan error handler that forwards the throwable to BluetoothService.onScanFailed, identical to
 * ErrorLogConsumer.
 */
public final class ServiceErrorConsumer implements k.b.u.d {

    public final BluetoothService service;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        Throwable it = (Throwable) value;
        Intrinsics.e(service, "this$0");
        Intrinsics.d(it, "it");
        BluetoothService.onScanFailed(service, it);
    }

    public ServiceErrorConsumer(BluetoothService $receiver) {
        service = $receiver;
    }

}
