package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.daldedex.novid.bluetooth.Exceptions.AudioReadException;
import com.daldedex.novid.bluetooth.Exceptions.ProtocolSkipToLastWrite;
import app.audio.ScanConstants;
import app.debuglog.DebugLog;
import app.bluetooth.protocol.BtProtocolHandler;
import k.b.h_2;
import k.b.u.d;
import n.t.c.i_2;

import java.util.UUID;

public final class AudioReadRetryHandler implements d {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;
    public final h_2 $connectionObservable;

    public AudioReadRetryHandler(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo, h_2 connectionObservable) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
        this.$connectionObservable = connectionObservable;
    }

    @Override
    public final void d(Object value) throws InterruptedException {
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo $device = this.$device;
        h_2 $connectionObservable = this.$connectionObservable;
        byte[] step3Bytes = (byte[]) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.e($device, "$device");
        i_2.e($connectionObservable, "$connectionObservable");
        BtProtocolHandler packetCodec = this$0.packetCodec;
        UUID uuid = ScanConstants.STEP_3_BLE_UUID_CHAR_READ_IDX_LISTEN;
        i_2.d(uuid, "STEP_3_BLE_UUID_CHAR_READ_IDX_LISTEN");
        i_2.d(step3Bytes, "step3Bytes");
        // Only the error from handling the step-3 read is used here; the rest of the result is
        // dropped.
        Throwable e = packetCodec.handleCharacteristicRead(uuid, $device, step3Bytes).error;
        if (e instanceof AudioReadException) {
            // Give up on the audio read after three retries
            $device.errorCount = $device.errorCount + 1;
            // errorCount lives on the device, so it carries across rebinds. Starting from 0,
            // failures 1 to 3 retry and the fourth throws.
            if ($device.errorCount > 3) {
                throw new ProtocolSkipToLastWrite();
            }
            DebugLog debugLog = DebugLog.INSTANCE;
            DebugLog.logRemote(DebugLog.colorAmber, "Audio read exception!  Retrying...");
            // Blocks whichever thread delivered the read for one second before rebinding.
            Thread.sleep(ScanConstants.ONE_SECOND_MS);
            this$0.bindConnection($connectionObservable, $device);
            return;
        }
        // Reached on success as well as on errors other than AudioReadException; both end with the
        // graceful skip to the last write.
        this$0.advanceConnectionGraceful(new ProtocolSkipToLastWrite(), $device);
    }
}
