package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.debuglog.DebugLog;
import n.t.c.Intrinsics;

/**
 * Success handler for the ego distance-interval write: logs the acknowledgement and moves the
 * connection on.
 */
public final class EgoDistanceAckConsumer implements k.b.u.d {

    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        byte[] it = (byte[]) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(service, "this$0");
        Intrinsics.e(device, "$device");
        DebugLog.instance.logRemote(DebugLog.colorGreen, "<-- ACK WRITE_EGO_DIST_INTVL");
        // Passes null as the error, unlike the error consumers, which pass the throwable.
        service.advanceConnection(null, device);
    }

    public EgoDistanceAckConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }

}
