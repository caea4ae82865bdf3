/*
 * Error callback for a characteristic write, used by Step1ResponseConsumer. The Throwable and the
 * bound device go to advanceConnectionGraceful, the same path DeviceErrorConsumer takes. A null
 * service or device throws before the call.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class DeviceWriteErrorConsumer implements Consumer {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        Throwable it = (Throwable) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(device, "$device");
        service.advanceConnectionGraceful(it, device);
    }

    public DeviceWriteErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
