package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import app.bluetooth.protocol.BtProtocolHandler;
import app.bluetooth.protocol.ProtocolResponse;

import java.util.UUID;

import n.t.c.Intrinsics;

/**
 * Handles the bytes from the step-1 read: decodes them through the codec, then chains the next
 * request built from that response on the same connection.
 */
public final class Step1ResponseConsumer implements k.b.u.d {
    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void d(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        byte[] step1Bytes = (byte[]) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(service, "this$0");
        Intrinsics.e(device, "$device");
        BtProtocolHandler packetCodec = service.packetCodec;
        // The codec is told which step-1 characteristic the bytes came from, selected by the
        // device's readV2Audio flag.
        UUID readCharacteristic = device.readV2Audio ? ScanConstants.STEP_1_BLE_CHAR_READ_EGO_AUDIO : ScanConstants.STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO;
        Intrinsics.d(readCharacteristic, "if (device.readV2Audio) {\n                                STEP_1_BLE_CHAR_READ_EGO_AUDIO\n                            } else {\n                                STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO\n                            }");
        Intrinsics.d(step1Bytes, "bytes");
        ProtocolResponse step1Response = packetCodec.handleCharacteristicRead(readCharacteristic, device, step1Bytes);
        k.b.h_2 connectionObservable = service.connectionObservable;
        if (connectionObservable == null) {
            Intrinsics.l("connectionObservable");
            throw null;
        }
        // Both outcome handlers carry this device, so the connection sequence continues for the
        // same peer.
        service.disposables.c(connectionObservable.u(new Step1RequestMapper(step1Response)).A(new StepResponseErrorHandler(service, device), new DeviceWriteErrorConsumer(service, device)));
    }

    public Step1ResponseConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }
}
