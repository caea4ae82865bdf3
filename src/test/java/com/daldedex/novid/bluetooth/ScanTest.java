package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.audio.AudioController;
import app.audio.ScanConstants;
import app.bluetooth.protocol.BtProtocolHandler;
import com.daldedex.novid.local.interaction.InteractionJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The scan cycle against an Android peer fed through Robolectric's Bluetooth shadows: the scan
 * finds its advertisement, the app connects, reads its alter ego, writes its own and saves the
 * interaction.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final int PEER_FREQUENCY = 9;
    private static final int PEER_PATTERN = 4;
    private final BtProtocolHandler codec = new BtProtocolHandler(null);
    private final UUID peerEgo = UUID.randomUUID();
    private final BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC");
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Test
    public void aScanFindsAPeerConnectsAndSavesItsAlterEgo() throws Exception {
        BtTesting.prefs().edit().putString("notificationAlertState", "ALL").commit();
        // A peer that can neither play nor record: its alter ego is followed by the last write.
        InteractionJson saved = BtTesting.scanRound(peer, peerEgo, 0, 0, new byte[12]);
        // The distance from the RSSI: 10^((-59 - (-65 + 2)) / 20) = 1.6 m, with Android's average correction of 2.
        assertEquals(1.6, saved.getDist(), 0.0);
        assertEquals(Boolean.FALSE, saved.getInfo().isU());
        // With alerts on, the new interaction is announced.
        NotificationManager notifications = BtTesting.app().getSystemService(NotificationManager.class);
        BtTesting.waitFor(() -> shadowOf(notifications).getNotification(9001) != null, 10_000);
        assertEquals("New interaction", shadowOf(notifications).getNotification(9001).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPeerWhoseFirstConnectionDropsIsConnectedAgainAndSaved() throws Exception {
        BluetoothGattService service = BtTesting.peerService(codec.encryptPacket(BtTesting.plainPacket(peerEgo, -59, 0, 0)), new byte[12]);
        AtomicInteger connections = new AtomicInteger();
        // The first connection drops with GATT error 133, which the app retries; the second is
        // served.
        shadowOf(peer).setGattConnectionInterceptor(gatt -> {
            boolean drop = connections.getAndIncrement() == 0;
            if (!drop) {
                shadowOf(gatt).addDiscoverableService(service);
            }
            new Thread(() -> {
                SystemClock.sleep(100);
                if (drop) {
                    shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadowOf(gatt).notifyConnection(peer.getAddress());
                }
            }).start();
        });
        // The retried connection's alter ego is saved and the round ends.
        BtTesting.scanRound(peer, peerEgo);
    }

    @Test
    public void aPeerThatPlaysAndRecordsIsRangedByUltrasound() throws Exception {
        int rate = 44100;
        // Two metres there and back are 514 samples at 44.1 kHz: the peer's pulse is heard 257
        // samples late here, and the peer heard ours 257 samples late.
        int lag = 257;
        BtTesting.microphone(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                AudioController audio = AudioController.getInstance();
                short[] own = audio.pulses[audio.currentPulse];
                short[] theirs = new short[sizeInShorts];
                audio.writeChirp(theirs, 1500, rate, ScanConstants.CHANNEL_FREQUENCIES, ScanConstants.CHANNEL_NUMBERS,
                        ScanConstants.HOPPING_PATTERNS[PEER_PATTERN], ScanConstants.EXTENDED_FREQUENCIES[PEER_FREQUENCY], 200, 0.3, 0.0002, .01);
                Random noise = new Random(5);
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (own[i] / 2 + (i >= lag ? theirs[i - lag] : 0) + noise.nextGaussian() * 20);
                }
                return sizeInShorts;
            }
        });
        // The peer's step-3 results: its sample rate, where it heard our pulse and where its own.
        byte[] peerResults = ByteBuffer.allocate(12).putInt(rate).putInt(rate * 7 / 10 + lag).putInt(rate * 17 / 10).array();

        InteractionJson saved = BtTesting.scanRound(peer, peerEgo, PEER_FREQUENCY * ScanConstants.HOPPING_PATTERNS.length + PEER_PATTERN, 0xc0, peerResults);
        InteractionJson.InteractionJsonInfo info = saved.getInfo();
        assertEquals(rate * 7 / 10, info.getUIdxCTx(), 2);
        assertEquals(rate * 17 / 10 + lag, info.getUIdxPRx(), 2);
        assertEquals(2.0, info.getUDist(), 0.02);
        assertEquals(Boolean.TRUE, info.isU());
        assertEquals(info.getUDist(), saved.getDist(), 0.0);
        assertTrue(info.getUSig() > info.getUBg());
        // The last write tells the peer our alter ego and the distance in tenths of a metre, with the ultrasound flag.
        ByteBuffer written = ByteBuffer.wrap(codec.decryptPacket(shadowOf(shadowOf(peer).getBluetoothGatts().get(0)).getLatestWrittenBytes()));
        assertEquals(BtTesting.prefs().getString("velvaZo", null), new UUID(written.getLong(), written.getLong()).toString());
        assertEquals(20, written.get() & 0xff);
        assertEquals(0x80, written.get(18) & 0x80);
    }
}
