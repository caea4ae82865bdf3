package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Error path passed by Step1ResponseConsumer. It routes the failure to advanceConnectionGraceful
 * with the device captured at construction.
 */
public final class DeviceWriteErrorConsumer implements k.b.u.d {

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
        service.advanceConnectionGraceful(it, device);
    }

    public DeviceWriteErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
