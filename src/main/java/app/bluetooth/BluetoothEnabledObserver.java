package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.DeviceStatus;
import g.p.c0;
import n.t.c.i_2;

public final class BluetoothEnabledObserver implements c0 {
    public final BluetoothService service;

    public BluetoothEnabledObserver(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void a(Object value) {
        BluetoothService this$0 = this.service;
        Boolean isEnabled = (Boolean) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e(this$0, "this$0");
        i_2.d(isEnabled, "isEnabled");
        // The flag is stored before branching, so both branches, and anything that reads it
        // afterwards, see the new value.
        this$0.scanningEnabled = isEnabled.booleanValue();
        if (this$0.scanningEnabled) {
            ForegroundNotificationManager foregroundNotificationManager = this$0.notification;
            if (foregroundNotificationManager != null) {
                foregroundNotificationManager.evaluateWarnings();
            } else {
                i_2.l("notification");
                throw null;
            }
        } else {
            // Turning scanning off cancels the alarm, clears stored service state and resets the
            // last start time before the service stops itself.
            BluetoothAlarmScheduler.INSTANCE.cancelAlarm(this$0);
            DeviceStatus.instance.clearServicePrefs(this$0);
            this$0.setLastScanStartedMs(0L);
            // Passing true also removes the foreground notification.
            this$0.stopForeground(true);
            this$0.stopSelf();
        }
    }
}
