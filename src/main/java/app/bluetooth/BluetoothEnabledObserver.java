/*
 * Reacts to changes of a Boolean enabled flag by storing it on the service's scanningEnabled
 * field. When enabled it asks the foreground notification to re-check its warnings; when disabled
 * it cancels the alarm, clears the service prefs, resets the last-scan start time to zero, removes
 * the foreground notification and stops the service.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.DeviceStatus;
import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

public final class BluetoothEnabledObserver implements Observer {
    public final BluetoothService service;

    public BluetoothEnabledObserver(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void onChanged(Object value) {
        BluetoothService this$0 = this.service;
        Boolean isEnabled = (Boolean) value;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullExpressionValue(isEnabled, "isEnabled");
        this$0.scanningEnabled = isEnabled.booleanValue();
        if (this$0.scanningEnabled) {
            ForegroundNotificationManager foregroundNotificationManager = this$0.notification;
            if (foregroundNotificationManager != null) {
                foregroundNotificationManager.evaluateWarnings();
            } else {
                // notification is a late-initialized property, so reading it before it is set
                // always throws here; the throw null after it is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("notification");
                throw null;
            }
        } else {
            BluetoothAlarmScheduler.INSTANCE.cancelAlarm(this$0);
            DeviceStatus.instance.clearServicePrefs(this$0);
            this$0.setLastScanStartedMs(0L);
            this$0.stopForeground(true);
            this$0.stopSelf();
        }
    }
}
