package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import k.b.u.d;
import n.t.c.i_2;

public final class ConnectionErrorHandler implements d {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;

    public ConnectionErrorHandler(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
    }

    @Override
    public final void d(Object value) {
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo $device = this.$device;
        Throwable throwable = (Throwable) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.e($device, "$device");
        // Hands any connection error, with its device, to advanceConnection; the cast assumes the
        // emitted value is always a Throwable.
        this$0.advanceConnection(throwable, $device);
    }
}
