package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Error handler that forwards to the non-graceful advanceConnection, like StepErrorConsumer, with
 * the device captured at construction.
 */
public final class DeviceDisconnectErrorConsumer implements k.b.u.d {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        Throwable it = (Throwable) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(service, "this$0");
        Intrinsics.e(device, "$device");
        service.advanceConnection(it, device);
    }

    public DeviceDisconnectErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }
}
