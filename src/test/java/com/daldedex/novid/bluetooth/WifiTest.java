/*
 * Follows a Wi-Fi scan result from a broadcast to two places: one WIFI interaction saved on the
 * phone and one access-point record sent to the test backend. The stored interaction keeps only
 * anonymized data: a 64-character anonym, the public IP half and nearby signal strengths. The
 * backend record holds the raw BSSIDs and SSIDs, with the nearby ones strongest first. A second
 * scan soon after the first is dropped. A BSSID without the locally administered bit sends no
 * public IP half.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import app.sync.json.MoshiProvider;
import com.daldedex.novid.local.interaction.InteractionJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wi-Fi co-location: the access points of a scan go to the backend and become a WIFI interaction. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Test
    @SuppressWarnings("unchecked")
    public void aScanResultBroadcastSendsTheAccessPointsAndSavesAnAnonymizedWifiInteraction() throws Exception {
        BtTesting.startService(new Intent());
        // Connected to a locally administered BSSID (a hotspot), so the public IP's first half goes with it.
        BtTesting.wifiScanResults("02:1a:11:22:33:44", "Home", "-48", "a4:2b:b0:00:00:02", "Cafe", "-81", "a4:2b:b0:00:00:01", "Neighbour", "-67");

        // Saving and sending happen asynchronously and separately, so both counts are awaited
        // before anything is read.
        BtTesting.waitFor(() -> BtTesting.storedInteractions().size() == 1 && phone.backend.bssidRecords().size() == 1, 10_000);
        String json = BtTesting.storedInteractions().get(0);
        // The raw JSON is searched, so no BSSID, its shared prefix or an SSID may appear in any
        // field of the stored interaction.
        assertFalse(json, json.contains("02:1a:11:22:33:44") || json.contains("Home") || json.contains("a4:2b:b0"));
        InteractionJson.InteractionJsonInfo info = MoshiProvider.INSTANCE.getMoshi().adapter(InteractionJson.class).fromJson(json).getInfo();
        assertEquals(Integer.valueOf(7), info.getFmtVr());
        // The anonym is 64 characters long, unlike the 17-character BSSID it stands for.
        assertEquals(64, ((String) info.getPrimary().get("anonym")).length());
        assertEquals("127.0", info.getPrimary().get("publicIpHalf"));
        // Three access points minus the primary leave two nearby entries.
        assertEquals(2, info.getNearby().size());
        // The first nearby entry has -67, the stronger of -67 and -81, so nearby entries are
        // ordered by signal.
        assertEquals(-67.0, ((Number) info.getNearby().get(0).get("rssi")).doubleValue(), 0);

        // The Kinesis record holds the access points themselves, strongest first.
        Map<String, Object> record = (Map<String, Object>) phone.backend.bssidRecords().get(0);
        Map<String, Object> primary = (Map<String, Object>) record.get("primary");
        assertEquals("02:1a:11:22:33:44", primary.get("bssid"));
        assertEquals("Home", primary.get("ssid"));
        // The backend record carries the same public IP half as the stored interaction.
        assertEquals("127.0", primary.get("publicIpHalf"));
        List<Map<String, Object>> nearby = (List<Map<String, Object>>) record.get("nearby");
        // 00:01 at -67 dBm comes before 00:02 at -81 dBm.
        assertEquals("a4:2b:b0:00:00:01", nearby.get(0).get("bssid"));
        assertEquals("a4:2b:b0:00:00:02", nearby.get(1).get("bssid"));
    }

    @Test
    public void aScanSoonAfterTheLastIsIgnoredAndAVendorBssidGoesWithoutThePublicIp() throws Exception {
        BtTesting.startService(new Intent());
        // 0xa4 has bit 0x02 clear, so this BSSID is universally administered, unlike 0x02 in the
        // first test.
        BtTesting.wifiScanResults("a4:2b:b0:00:00:01", "Cafe", "-60", "a4:2b:b0:00:00:02", "Shop", "-70");
        BtTesting.waitFor(() -> BtTesting.storedInteractions().size() == 1, 10_000);
        // Minutes later: ignored, nothing sent, nothing saved.
        BtTesting.wifiScanResults("a4:2b:b0:00:00:03", "Cafe", "-60", "a4:2b:b0:00:00:04", "Shop", "-70");
        // Gives the ignored scan time to be handled, so a late save or send would still be counted
        // below.
        Thread.sleep(1000);
        BtTesting.waitFor(() -> true, 0);
        // The counts stay at one: the second scan saved nothing and sent nothing.
        assertEquals(1, BtTesting.storedInteractions().size());
        assertEquals(1, phone.backend.bssidRecords().size());
        // A universal BSSID sends no public IP.
        Map<?, ?> primary = (Map<?, ?>) ((Map<?, ?>) phone.backend.bssidRecords().get(0)).get("primary");
        assertNull(primary.get("publicIpHalf"));
        assertTrue(BtTesting.storedInteractions().get(0).contains("anonym"));
    }
}
