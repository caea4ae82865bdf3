/*
 * Success callback for a write. It logs the acknowledgement in green and advances the device's
 * connection with a null error. The written bytes arrive as the value but are only cast, never
 * read.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class EgoDistanceAckConsumer implements Consumer {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        byte[] it = (byte[]) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(device, "$device");
        DebugLog.instance.logRemote(DebugLog.colorGreen, "<-- ACK WRITE_EGO_DIST_INTVL");
        // Null goes where the error consumers pass their Throwable.
        service.advanceConnection(null, device);
    }

    public EgoDistanceAckConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
