/*
 * Rx error callback for one device. It casts each value to Throwable and passes it with the device
 * to advanceConnectionGraceful. The service and device are null-checked first, so either being
 * null throws instead of advancing.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class DeviceErrorConsumer implements Consumer {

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

    public DeviceErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
