/*
 * Checks that the service fetches the per-model Bluetooth calibration from the backend replacement
 * on its first start and stores it. A later start on the same day reuses it: the scan round's
 * distance uses the fetched correction, and the last-check time stays unchanged.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import app.bluetooth.CalibrationCache;
import app.bluetooth.RssiCorrTxPwr;
import com.daldedex.novid.local.interaction.InteractionJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The per-model Bluetooth calibration the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * The encrypted-prefs key of the last calibration check, read before and after the second
     * start.
     */
    private static final String CHECKED = "com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_LAST";
    private static final String UPDATED = "com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_UPDATED_EPOCH";
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Test
    public void theCalibrationIsFetchedOnceADayAndChangesAPeersDistance() throws Exception {
        SharedPreferences prefs = BtTesting.prefs();
        ServiceController<BluetoothService> first = BtTesting.startService(new Intent());
        // Polls for up to 10 s of real time, with the main looper running, until the stored update
        // epoch equals the value the backend replacement serves.
        BtTesting.waitFor(() -> prefs.getLong(UPDATED, 0) == 1630454400L, 10_000);
        assertEquals(new RssiCorrTxPwr((byte) 4, (byte) -75), CalibrationCache.Companion.getCalibrationByDevice().get("avg:android"));
        long checked = prefs.getLong(CHECKED, 0);
        // Destroying the first service lets the scan round start a fresh one.
        first.destroy();

        // The next start the same day uses the stored calibration and fetches nothing.
        InteractionJson saved = BtTesting.scanRound(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:BC"),
                UUID.randomUUID(), 0, 0, new byte[12]);
        // 10^((-59 - (-65 + 4)) / 20) = 1.3 m with the fetched average correction of 4; the
        // built-in 2 gives 1.6 m.
        assertEquals(1.3, saved.getDist(), 0.0);
        assertEquals(checked, prefs.getLong(CHECKED, 0));
    }
}
