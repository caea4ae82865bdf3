/*
 * Drives the app's BleGattServer as a connecting phone would. A read is answered with this phone's
 * encrypted alter ego packet, and a client's encrypted write is decoded and stored as an
 * interaction. The service must start first, because it opens the server that the test then takes
 * from BleGattServer by reflection; Robolectric's ShadowBluetoothGattServer collects the answers.
 * With scanning turned off, a read is answered with no bytes.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import java.nio.ByteBuffer;
import java.util.UUID;

import app.audio.AudioController;
import app.audio.ScanConstants;
import app.bluetooth.BleGattServer;
import app.bluetooth.protocol.BtProtocolHandler;
import app.nearby.ScanController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGattServer;

/** The GATT server a scanning phone runs for the phones that connect to it. */
@RunWith(RobolectricTestRunner.class)
public class GattServerTest {
    private final BtProtocolHandler codec = new BtProtocolHandler(null);
    private final BluetoothDevice client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:55:44:33:22:11");
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    /**
     * A bare characteristic of the given UUID, readable and writable and with no permissions, to
     * name in each request.
     */
    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    }

    @Test
    public void aReadIsAnsweredWithTheEncodedAlterEgoAndTheClientsLastWriteIsSaved() throws Exception {
        BtTesting.startService(new Intent());
        ShadowBluetoothGattServer server = shadowOf(BtTesting.openedGattServer());

        // The answer arrives through the shadow server rather than as a return value, so the test
        // waits for it.
        BleGattServer.instance.onCharacteristicReadRequest(client, 1, 0, characteristic(ScanConstants.WRITE_UUID));
        BtTesting.waitFor(() -> server.getResponses().size() == 1, 5_000);
        ByteBuffer answer = ByteBuffer.wrap(codec.decryptPacket(server.getResponses().get(0)));
        assertEquals(BtTesting.prefs().getString("velvaZo", null), new UUID(answer.getLong(), answer.getLong()).toString());
        // The tag is this phone's calibrated TX power: the built-in Android average, -77.
        assertEquals(-77, answer.get());
        // The frequency byte packs our pulse's frequency and hopping pattern; both flags are set
        // because this first read took the audio lock.
        AudioController audio = AudioController.getInstance();
        // The byte is the pulse id times the number of hopping patterns, plus the current offset.
        // With n patterns, pulse id 3 and offset 1 give 3n + 1, which division and remainder take
        // apart again.
        int frequency = answer.get() & 0xff;
        assertEquals(audio.pulseIds[audio.currentPulse], frequency / ScanConstants.HOPPING_PATTERNS.length);
        assertEquals(audio.currentOffset(), frequency % ScanConstants.HOPPING_PATTERNS.length);
        assertEquals(0xc0, answer.get() & 0xc0);

        // The client's last write: its alter ego, the distance it measured (2.5 m) and its interval (300 s).
        UUID clientEgo = UUID.randomUUID();
        // Tag 25 is saved as 2.5 m, frequency byte 75 as 300 s, and flag 0x80 as isU true, as the
        // JSON checked below shows.
        byte[] plain = BtTesting.plainPacket(clientEgo, 25, 75, 0x80);
        // The write goes to DESCRIPTOR_UUID, one of the characteristics a client writes in
        // BtTesting.peerService. It is not a prepared write, it asks for a response, and it starts
        // at offset 0.
        server.notifyOnCharacteristicWriteRequest(client, 2, characteristic(ScanConstants.DESCRIPTOR_UUID), false, true, 0, codec.encryptPacket(plain));
        BtTesting.waitFor(() -> BtTesting.storedInteractions().size() == 1, 5_000);
        String saved = BtTesting.storedInteractions().get(0);
        assertTrue(saved, saved.contains("\"detId\":\"" + clientEgo + "\"") && saved.contains("\"dist\":2.5")
                && saved.contains("\"intvl\":300") && saved.contains("\"isU\":true"));
    }

    @Test
    public void whileScanningIsOffAReadGetsAnEmptyAnswer() throws Exception {
        BtTesting.startService(new Intent());
        ShadowBluetoothGattServer server = shadowOf(BtTesting.openedGattServer());
        // Idling lets any main-thread work posted by the change run before the read.
        ScanController.Companion.getInstance(BtTesting.app()).getScanningEnabled().setValue(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        BleGattServer.instance.onCharacteristicReadRequest(client, 1, 0, characteristic(ScanConstants.WRITE_UUID));
        BtTesting.waitFor(() -> server.getResponses().size() == 1, 5_000);
        assertEquals(0, server.getResponses().get(0).length);
    }
}
