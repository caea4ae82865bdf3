/*
 * Forwards each error from a device's connection stream to the service's advanceConnection,
 * together with the device that was captured when the handler was built.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionErrorHandler implements Consumer {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;

    public ConnectionErrorHandler(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
    }

    @Override
    public final void accept(Object value) {
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo $device = this.$device;
        Throwable throwable = (Throwable) value;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($device, "$device");
        // Passes the throwable itself, unlike AudioReadRetryHandler, which hands over a fresh
        // ProtocolSkipToLastWrite instead.
        this$0.advanceConnection(throwable, $device);
    }
}
