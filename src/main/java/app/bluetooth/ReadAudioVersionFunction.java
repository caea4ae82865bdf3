package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.ScanConstants;
import app.prefs.SettingsStore;
import j.g.a.k0;
import k.b.u.e;
import n.t.c.i_2;

import java.util.UUID;

/**
 * Chooses which first-step characteristic to request from the connection, based on the ultrasound
 * setting, and records that choice on the device.
 */
public final class ReadAudioVersionFunction implements e {
    public final BluetoothService service;
    public final BluetoothDeviceInfo $device;

    public ReadAudioVersionFunction(BluetoothService bluetoothService, BluetoothDeviceInfo bluetoothDeviceInfo) {
        this.service = bluetoothService;
        this.$device = bluetoothDeviceInfo;
    }

    @Override
    public final Object d(Object value) {
        UUID uuid;
        BluetoothService this$0 = this.service;
        BluetoothDeviceInfo device = this.$device;
        k0 connection = (k0) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.e(device, "$device");
        i_2.e(connection, "it");
        SettingsStore prefsWrapper = this$0.prefsWrapper;
        // A prefsWrapper that was never set ends here with an exception instead of reading
        // preferences.
        if (prefsWrapper == null) {
            i_2.l("prefsWrapper");
            throw null;
        }
        // The ultrasound setting defaults to true when it is missing, so a device with no stored
        // value takes the audio path.
        if (j.b.a.a.a.Y(prefsWrapper.sharedPreferences, "com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", Boolean.TRUE,
                "getBooleanPref(sharedPreferences, Constants.SHAREDPREF_KEY_USE_ULTRASOUND, true)")) {
            // readV2Audio is set on the shared device object before the read, so it stays in step
            // with the characteristic requested.
            device.readV2Audio = true;
            uuid = ScanConstants.STEP_1_BLE_CHAR_READ_EGO_AUDIO;
            i_2.d(uuid,
                    "{\n                        device.readV2Audio = true\n                        STEP_1_BLE_CHAR_READ_EGO_AUDIO  // Audio V2\n                    }");
        } else {
            device.readV2Audio = false;
            uuid = ScanConstants.STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO;
            i_2.d(uuid,
                    "{\n                        device.readV2Audio = false\n                        STEP_1_BLE_CHAR_READ_EGO_NO_AUDIO  // No Audio V2\n                    }");
        }
        return connection.a(uuid);
    }
}
