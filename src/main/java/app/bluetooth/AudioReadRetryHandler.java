/*
 * Handles the bytes read from the config characteristic during a device's BLE protocol run by
 * passing them to the service's protocol handler and checking the error it reports. On an
 * AudioReadException it counts the failure on the device, sleeps for ScanConstants.ONE_SECOND_MS
 * and rebinds the same connection observable to try again. Too many failures make it throw
 * ProtocolSkipToLastWrite, and any other result moves the service on toward the last write step.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.daldedex.novid.bluetooth.Exceptions.AudioReadException;
import com.daldedex.novid.bluetooth.Exceptions.ProtocolSkipToLastWrite;
import app.audio.ScanConstants;
import app.debuglog.DebugLog;
import app.bluetooth.protocol.BtProtocolHandler;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class AudioReadRetryHandler implements Consumer {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;
    public final Observable<RxBleConnection> $connectionObservable;

    public AudioReadRetryHandler(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo, Observable<RxBleConnection> connectionObservable) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
        this.$connectionObservable = connectionObservable;
    }

    @Override
    public final void accept(Object value) throws Exception {
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo $device = this.$device;
        Observable<RxBleConnection> $connectionObservable = this.$connectionObservable;
        byte[] step3Bytes = (byte[]) value;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($device, "$device");
        Intrinsics.checkNotNullParameter($connectionObservable, "$connectionObservable");
        BtProtocolHandler packetCodec = this$0.protocolHandler;
        UUID uuid = ScanConstants.CONFIG_UUID;
        Intrinsics.checkNotNullExpressionValue(uuid, "STEP_3_BLE_UUID_CHAR_READ_IDX_LISTEN");
        Intrinsics.checkNotNullExpressionValue(step3Bytes, "step3Bytes");
        // getError() may return null when the read succeeded; null is not an instance of
        // AudioReadException, so success also goes to the graceful advance below.
        Throwable e = packetCodec.handleCharacteristicRead(uuid, $device, step3Bytes).getError();
        if (e instanceof AudioReadException) {
            // Give up on the audio read after three retries
            $device.errorCount = $device.errorCount + 1;
            // With errorCount starting at 0, failures one to three retry and the fourth throws.
            if ($device.errorCount > 3) {
                throw new ProtocolSkipToLastWrite();
            }
            DebugLog debugLog = DebugLog.INSTANCE;
            DebugLog.logRemote(DebugLog.colorAmber, "Audio read exception!  Retrying...");
            // Blocks the thread that delivered this read result before reconnecting.
            Thread.sleep(ScanConstants.ONE_SECOND_MS);
            this$0.bindConnection($connectionObservable, $device);
            // Returning here keeps the retry from also falling through to the graceful advance
            // below.
            return;
        }
        // Reached for every result other than an AudioReadException, including success.
        this$0.advanceConnectionGraceful(new ProtocolSkipToLastWrite(), $device);
    }
}
