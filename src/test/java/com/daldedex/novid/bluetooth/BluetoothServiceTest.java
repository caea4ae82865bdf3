/*
 * Checks that BluetoothService, started on a phone prepared by BtTesting.Phone, runs in the
 * foreground with the app's notification, schedules an exact wake alarm, and changes its
 * notification title when location and then Bluetooth go off. Each test starts the service through
 * BtTesting.startService and reads what Robolectric's shadows recorded: the last foreground
 * notification and the alarm manager's scheduled alarms. A broadcast only changes the notification
 * once the main looper is idled again.
 */
package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.daldedex.novid.R;

import java.util.concurrent.TimeUnit;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    @Rule
    public final BtTesting.Phone phone = new BtTesting.Phone();

    @Test
    public void startsInTheForegroundWithItsNotificationAndSetsItsWakeAlarm() {
        // Reading the clock before and after the start brackets when the service set its alarm. If
        // the start takes 200 ms, the trigger must fall between 360,000 ms and 420,200 ms after
        // started.
        long started = System.currentTimeMillis();
        BluetoothService service = BtTesting.startService(new Intent()).get();
        long running = System.currentTimeMillis();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.background_service_notification_text_android),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Why am I seeing this (the FAQ) and snooze (the settings).
        assertEquals(2, notification.actions.length);
        assertEquals(service.getString(R.string.notification_action_snooze_text), notification.actions[1].title.toString());

        // The exact wake alarm starts the service again with FORCE_REFRESH 6 to 7 minutes later.
        ShadowAlarmManager.ScheduledAlarm wake = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(service.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The last alarm whose saved intent has FORCE_REFRESH true is kept. If no alarm has
            // it, wake stays null and the next line throws a NullPointerException.
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("FORCE_REFRESH", false)) wake = alarm;
        }
        assertEquals(AlarmManager.RTC_WAKEUP, wake.getType());
        assertTrue(wake.getTriggerAtMs() >= started + TimeUnit.MINUTES.toMillis(6));
        assertTrue(wake.getTriggerAtMs() <= running + TimeUnit.MINUTES.toMillis(7));
    }

    @Test
    public void theNotificationTellsWhatKeepsItFromScanning() {
        BluetoothService service = BtTesting.startService(new Intent()).get();

        // Location is switched off only in the shadow. The PROVIDERS_CHANGED broadcast is what
        // tells the service, and the idle delivers it.
        shadowOf(service.getSystemService(LocationManager.class)).setLocationEnabled(false);
        service.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(service.getString(R.string.notif_gps_warning_title_android),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // Location is still off at this point, so with both off the notification shows the
        // Bluetooth warning.
        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.notif_bt_warning_title_android), notification.extras.getString(Notification.EXTRA_TITLE));
        // Its tap asks to turn Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }
}
