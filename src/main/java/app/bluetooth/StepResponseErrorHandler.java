package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.daldedex.novid.bluetooth.Exceptions.ProtocolSkipToLastWrite;

import app.audio.AudioController;
import io.reactivex.functions.Consumer;

/**
 * Runs once the peer has acknowledged the step-2 frequency write: plays this device's pulse and
 * records both pulses, stores where they were found, then reads the peer's results (step 3).
 * Without the audio lock, or when playing or recording fails, the protocol skips to the last
 * write.
 */
public final class StepResponseErrorHandler implements Consumer {
    public final BluetoothService service;
    public final BluetoothDeviceInfo device;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        BluetoothDeviceInfo device = this.device;
        AudioController audio = AudioController.getInstance();
        // Our pulse starts earlier in its window than the peer's, so it is heard first.
        if (device.getTimestampMillis() >= 0 && audio.playPulse()
                && audio.listen(device.getAccelX(), 200, device.getAccelY(), device.getAccelZ(), device.getGyroY(), device.getGyroX(), true)) {
            device.setBatteryLevel(audio.detectedSpeakerPos);
            device.setSleepMinutes(audio.detectedMicPos);
            device.setCalories(audio.sampleRate);
            service.bindConnection(service.connectionObservable, device);
            return;
        }
        service.advanceConnectionGraceful(new ProtocolSkipToLastWrite(), device);
    }

    public StepResponseErrorHandler(BluetoothService $receiver, BluetoothDeviceInfo device) {
        service = $receiver;
        this.device = device;
    }
}
