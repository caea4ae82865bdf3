/*
 * Rx error callback that passes each Throwable with its bound device to advanceConnection. Only
 * the service is null-checked here, so a null device is handed on unchanged rather than rejected.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class StepErrorConsumer implements Consumer {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        Throwable it = (Throwable) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        service.advanceConnection(it, device);
    }

    public StepErrorConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
