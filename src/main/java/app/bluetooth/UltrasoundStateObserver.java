/*
 * Observes a Boolean ultrasound setting. Each change is stored into AudioController's
 * ultrasoundEnabled and logged remotely, in green when enabled or amber when disabled. The
 * service's foreground notification then re-evaluates its warnings.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.AudioController;
import app.debuglog.DebugLog;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;

public final class UltrasoundStateObserver implements Observer {

    public final BluetoothService service;

    @Override
    public final void onChanged(Object value) {
        DebugLog eventLogger;
        BluetoothService service = this.service;
        Boolean it = (Boolean) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        AudioController.getInstance().ultrasoundEnabled = it;
        Intrinsics.checkNotNullExpressionValue(it, "isEnabled");
        if (it) {
            eventLogger = DebugLog.instance;
            eventLogger.logRemote(DebugLog.colorGreen, "Ultrasound ENABLED");
        } else {
            eventLogger = DebugLog.instance;
            eventLogger.logRemote(DebugLog.colorAmber, "Ultrasound DISABLED");
        }

        ForegroundNotificationManager notification = service.notification;
        // The service's notification must be initialized before the first change arrives;
        // otherwise the flag is set and logged, but the observer then throws.
        if (notification == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notification");
            throw null;
        }
        notification.evaluateWarnings();
    }

    public UltrasoundStateObserver(BluetoothService $receiver) {
        service = $receiver;
    }

}
