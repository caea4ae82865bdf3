/*
 * Maps an open BLE connection to the first characteristic read of the protocol and chooses the
 * characteristic by the ultrasound preference. With the preference on it reads WRITE_UUID and
 * marks the device for the V2 audio path; otherwise it reads NOTIFY_UUID and clears that mark.
 * readV2Audio is set on the shared device object before the read is returned, so it reflects the
 * chosen characteristic even if the read later fails.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.DeviceUtils;
import app.audio.ScanConstants;
import app.prefs.SettingsStore;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class ReadAudioVersionFunction implements Function<RxBleConnection, Single<byte[]>> {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;

    public ReadAudioVersionFunction(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
    }

    @Override
    public final Single<byte[]> apply(RxBleConnection value) {
        UUID uuid;
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo device = this.$device;
        RxBleConnection connection = (RxBleConnection) value;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(device, "$device");
        Intrinsics.checkNotNullParameter(connection, "it");
        SettingsStore prefsWrapper = this$0.prefsWrapper;
        // prefsWrapper is late-initialized; if it is unset, the throw call always throws and the
        // throw null after it is never reached.
        if (prefsWrapper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefsWrapper");
            throw null;
        }
        // Boolean.TRUE is passed in with the preference key.
        if (DeviceUtils.getBooleanPref(prefsWrapper.getPrefs(), "com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", Boolean.TRUE)) {
            // Both branches write the flag, so a value left over from an earlier connection is
            // always overwritten.
            device.readV2Audio = true;
            uuid = ScanConstants.WRITE_UUID;
            Intrinsics.checkNotNullExpressionValue(uuid,
                    "{\n                        device.readV2Audio = true\n                        STEP_1_BLE_CHAR_READ_EGO_AUDIO  // Audio V2\n                    }");
        } else {
            device.readV2Audio = false;
            uuid = ScanConstants.NOTIFY_UUID;
            Intrinsics.checkNotNullExpressionValue(uuid,
                    "{\n                        device.readV2Audio = false\n                        STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO  // No Audio V2\n                    }");
        }
        // Returns the read as a Single for the caller's chain; the device flag is already set by
        // this point.
        return connection.readCharacteristic(uuid);
    }
}
