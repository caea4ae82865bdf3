/*
 * Success callback for stopping Nearby publishing: it ignores the task result, clears the
 * service's nearbyPublished flag and logs the stop remotely.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import com.google.android.gms.tasks.OnSuccessListener;
import kotlin.jvm.internal.Intrinsics;

public final class PublishStoppedHandler implements OnSuccessListener {
    public final BluetoothService service;

    public PublishStoppedHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void onSuccess(Object result) {
        BluetoothService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Shares this flag with PublishFailureHandler, so both a failed publish and a completed
        // stop leave it false.
        this$0.nearbyPublished = false;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, "Nearby API: Stopped publishing");
    }
}
