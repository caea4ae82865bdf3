package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.UUID;

import app.audio.AudioController;
import app.audio.ScanConstants;
import app.bluetooth.BleGattServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/**
 * Ultrasound ranging on the phone that serves the GATT exchange: after the client's step-2 write
 * it plays its pulse and records two seconds; the client's step-3 read gets where both pulses
 * were heard.
 */
@RunWith(RobolectricTestRunner.class)
public class UltrasoundTest {
    private static final int CLIENT_FREQUENCY = 2;
    private static final int CLIENT_PATTERN = 7;
    private final BluetoothDevice client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();
    /** What the microphone hears. */
    private short[] heard;

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    }

    /** Runs steps 1 to 3 as the client; returns the step-3 answer: sample rate, client pulse, own pulse. */
    private ByteBuffer exchange(boolean withPulses) throws Exception {
        BtTesting.microphone(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                System.arraycopy(heard, 0, audioData, offsetInShorts, sizeInShorts);
                return sizeInShorts;
            }
        });
        BtTesting.startService(new Intent());
        AudioController audio = AudioController.getInstance();
        assertTrue(audio.initialized);
        BtTesting.loadStaticTrack(audio.speakerTrack);
        ShadowBluetoothGattServer server = shadowOf(BtTesting.openedGattServer());
        BleGattServer.instance.onCharacteristicReadRequest(client, 1, 0, characteristic(ScanConstants.WRITE_UUID));
        BtTesting.waitFor(() -> server.getResponses().size() == 1, 5_000);

        // Two seconds of faint noise; with pulses, the client's early pulse and our own late one
        // (the one our speaker plays), as the microphone hears them.
        heard = new short[audio.recordBuffer.length];
        Random random = new Random(3);
        for (int i = 0; i < heard.length; i++) heard[i] = (short) (random.nextGaussian() * 20);
        if (withPulses) {
            audio.writeChirp(heard, 500, audio.sampleRate, ScanConstants.CHANNEL_FREQUENCIES, ScanConstants.CHANNEL_NUMBERS,
                    ScanConstants.HOPPING_PATTERNS[CLIENT_PATTERN], ScanConstants.EXTENDED_FREQUENCIES[CLIENT_FREQUENCY], 200, 0.3, 0.0002, .01);
            short[] own = audio.pulses[audio.currentPulse];
            for (int i = 0; i < heard.length; i++) heard[i] += own[i] / 2;
        }

        byte[] step2 = ByteBuffer.allocate(5).putShort(ScanConstants.EXTENDED_FREQUENCIES[CLIENT_FREQUENCY])
                .putShort((short) CLIENT_PATTERN).put((byte) 20).array();
        server.notifyOnCharacteristicWriteRequest(client, 2, characteristic(ScanConstants.READ_UUID), false, true, 0, step2);
        BleGattServer.instance.onCharacteristicReadRequest(client, 3, 0, characteristic(ScanConstants.CONFIG_UUID));
        BtTesting.waitFor(() -> server.getResponses().size() == 3, 30_000);
        ByteBuffer results = ByteBuffer.wrap(server.getResponses().get(2));
        assertEquals(audio.sampleRate, results.getInt());
        return results;
    }

    @Test
    public void aRecordingWithBothPulsesIsDetected() throws Exception {
        ByteBuffer results = exchange(true);
        int clientPulse = results.getInt();
        int ownPulse = results.getInt();
        int rate = AudioController.getInstance().sampleRate;
        // Each position is where the pulse's final tone starts: 700 ms and 1700 ms into the recording.
        assertEquals(rate * 7 / 10, clientPulse, rate / 100);
        assertEquals(rate * 17 / 10, ownPulse, rate / 100);
    }

    @Test
    public void aSilentRecordingIsNot() throws Exception {
        ByteBuffer results = exchange(false);
        // -2: searched and not found.
        assertEquals(-2, results.getInt());
        assertEquals(-2, results.getInt());
    }
}
