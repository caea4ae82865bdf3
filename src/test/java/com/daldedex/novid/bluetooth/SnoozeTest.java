/*
 * Takes a snooze from start to finish. It starts BluetoothService and waits for its BLE scan, then
 * sets a scanning-until time one hour ahead through ScanController. It then checks that the
 * service stopped itself and left the foreground, and that exactly one alarm remains, due at the
 * snooze end and carrying a RE_ENABLE intent. Feeding that intent to a new service must restore
 * the enabled flag, the SCANNING state, an active scan and the normal foreground notification.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import app.nearby.ScanController;
import app.nearby.ScanState;
import com.daldedex.novid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.threeten.bp.OffsetDateTime;

/** Snooze: scanning stops until a chosen time, when the RE_ENABLE alarm starts it again. */
@RunWith(RobolectricTestRunner.class)
public class SnoozeTest {
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Test
    public void snoozeStopsScanningAndTheReEnableStartRestartsIt() throws Exception {
        // The shadow scanner's active scans are the only signal used here for whether scanning is
        // running.
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ShadowAlarmManager alarms = shadowOf(BtTesting.app().getSystemService(AlarmManager.class));
        ServiceController<BluetoothService> running = BtTesting.startService(new Intent());
        // The scan begins asynchronously after the service starts, so this polls for up to 10
        // seconds.
        BtTesting.waitFor(() -> !scanner.getActiveScans().isEmpty(), 10_000);

        OffsetDateTime until = OffsetDateTime.now().plusHours(1);
        ScanController.Companion.getInstance(BtTesting.app()).setScanningUntil(until);
        // Idling the main looper runs whatever the snooze queued there before the service's state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothService service = running.get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        // The wake alarm is cancelled; the only alarm left starts the service again at the end of the snooze.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Alarm times are epoch milliseconds and the snooze end is compared in whole seconds, so a
        // time of 12:00:00.750 must give a trigger of 12:00:00.000.
        assertEquals(until.toEpochSecond() * 1000, scheduled.get(0).getTriggerAtMs());
        Intent reEnable = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertTrue(reEnable.getBooleanExtra("RE_ENABLE", false));
        // The system destroys the stopped service, which ends its scan.
        running.destroy();
        BtTesting.waitFor(() -> scanner.getActiveScans().isEmpty(), 10_000);

        // Starts a new service with the alarm's own saved intent, as the alarm would when it
        // fires.
        BluetoothService restarted = BtTesting.startService(reEnable).get();
        // The snooze must also be undone in ScanController, not only in the service.
        assertTrue(ScanController.Companion.getInstance(BtTesting.app()).getScanningEnabled().getValue());
        assertEquals(ScanState.SCANNING, ScanController.Companion.getInstance(BtTesting.app()).getScanStateFlow().getValue());
        BtTesting.waitFor(() -> !scanner.getActiveScans().isEmpty(), 10_000);
        assertFalse(shadowOf(restarted).isStoppedBySelf());
        // The foreground notification shows the normal background-service text again.
        assertEquals(restarted.getString(R.string.background_service_notification_text_android),
                shadowOf(restarted).getLastForegroundNotification().extras.getString("android.text"));
    }
}
