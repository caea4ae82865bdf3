package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Step error handler that forwards the throwable and device to advanceConnection, not the graceful
 * variant.
 */
public final class StepErrorConsumer implements k.b.u.d {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        Throwable it = (Throwable) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(service, "this$0");
        service.advanceConnection(it, device);
    }

    public StepErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
