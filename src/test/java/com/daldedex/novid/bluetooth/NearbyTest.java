package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.bluetooth.protocol.BtProtocolHandler;
import app.sync.json.MoshiProvider;
import com.daldedex.novid.local.interaction.InteractionJson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fallback where the code finds Bluetooth off (DeviceUtils.isArcDevice: a Chromebook): alter
 * egos go through Nearby Messages instead of a BLE scan. The other phone is played by the test
 * through the same Nearby API and packet codec.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    private final BtProtocolHandler codec = new BtProtocolHandler(null);
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Before
    public void setUp() {
        shadowOf(BtTesting.app().getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
    }

    @Test
    public void alterEgosPublishedOverNearbyAreReceivedAndSaved() throws Exception {
        MessagesClient otherPhone = Nearby.getMessagesClient(BtTesting.app());
        UUID otherEgo = UUID.randomUUID();
        otherPhone.publish(new Message(codec.encryptPacket(BtTesting.plainPacket(otherEgo, 0, 0, 0))));
        List<byte[]> heard = new ArrayList<>();
        otherPhone.subscribe(new MessageListener() {
            @Override
            public void onFound(Message message) {
                heard.add(message.getContent());
            }
        });

        // The service subscribes instead of scanning, and saves the other phone's alter ego.
        BtTesting.startService(new Intent());
        BtTesting.waitFor(() -> BtTesting.storedInteractions().size() == 1, 10_000);
        InteractionJson saved = MoshiProvider.INSTANCE.getMoshi().adapter(InteractionJson.class).fromJson(BtTesting.storedInteractions().get(0));
        assertEquals(otherEgo.toString(), saved.getDetId());
        assertEquals(Integer.valueOf(6), saved.getInfo().getFmtVr());

        // After its Wi-Fi scan the service publishes its own alter ego, which the other phone decodes.
        BtTesting.wifiScanResults("a4:2b:b0:00:00:01", "Cafe", "-60");
        BtTesting.waitFor(() -> heard.size() == 1, 10_000);
        ByteBuffer packet = ByteBuffer.wrap(codec.decryptPacket(heard.get(0)));
        assertEquals(BtTesting.prefs().getString("velvaZo", null), new UUID(packet.getLong(), packet.getLong()).toString());
        // Besides the Wi-Fi interaction nothing more is saved: a phone never finds its own message.
        BtTesting.waitFor(() -> BtTesting.storedInteractions().size() == 2, 10_000);
        Thread.sleep(500);
        assertEquals(2, BtTesting.storedInteractions().size());
        assertTrue(BtTesting.storedInteractions().get(1).contains("\"fmtVr\":7"));
    }
}
