/*
 * Handles the bytes read in step 1 of a device exchange. It picks a characteristic UUID from the
 * device's readV2Audio flag. The service's protocol handler turns that UUID, the device and the
 * bytes into a response, and a write of that response is then subscribed over the service's
 * connection stream. The service's connectionObservable must be set before any read arrives, or
 * the callback throws.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import app.bluetooth.protocol.BtProtocolHandler;
import app.bluetooth.protocol.ProtocolResponse;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class Step1ResponseConsumer implements Consumer {
    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        byte[] step1Bytes = (byte[]) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullParameter(device, "$device");
        BtProtocolHandler packetCodec = service.protocolHandler;
        UUID readCharacteristic = device.readV2Audio ? ScanConstants.WRITE_UUID : ScanConstants.NOTIFY_UUID;
        Intrinsics.checkNotNullExpressionValue(readCharacteristic, "if (device.readV2Audio) {\n                                STEP_1_BLE_CHAR_READ_EGO_AUDIO\n                            } else {\n                                STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO\n                            }");
        Intrinsics.checkNotNullExpressionValue(step1Bytes, "bytes");
        ProtocolResponse step1Response = packetCodec.handleCharacteristicRead(readCharacteristic, device, step1Bytes);
        Observable<RxBleConnection> connectionObservable = service.connectionObservable;
        // Checked only after the handler has built the response, so handleCharacteristicRead still
        // runs when the stream is missing.
        if (connectionObservable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectionObservable");
            throw null;
        }
        // The subscription is added to the service's disposables, so its lifetime is tied to
        // whatever disposes that collection.
        service.disposables.add(connectionObservable.flatMapSingle(new Step1RequestMapper(step1Response)).subscribe(new StepResponseErrorHandler(service, device), new DeviceWriteErrorConsumer(service, device)));
    }

    public Step1ResponseConsumer(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }
}
