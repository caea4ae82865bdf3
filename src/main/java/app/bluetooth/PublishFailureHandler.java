/*
 * Failure callback for a Google Play services task that publishes a Nearby message: it clears the
 * service's nearbyPublished flag, logs the exception remotely in red and prints its stack trace.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import com.google.android.gms.tasks.OnFailureListener;
import kotlin.jvm.internal.Intrinsics;

public final class PublishFailureHandler implements OnFailureListener {
    public final BluetoothService service;

    public PublishFailureHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void onFailure(Exception exc) {
        BluetoothService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(exc, "it");
        // Cleared so the service does not count the message as published after the attempt failed.
        this$0.nearbyPublished = false;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, Intrinsics.stringPlus("Could not publish message! Exception: ", exc));
        exc.printStackTrace();
    }
}
