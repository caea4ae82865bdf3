/*
 * Switches the service's scan state to PROTOCOL each time it is invoked; the value passed in is
 * never read.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.nearby.ScanState;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class ProtocolStartHandler implements Consumer {
    public final BluetoothService service;

    public ProtocolStartHandler(BluetoothService bluetoothService) {
        this.service = bluetoothService;
    }

    @Override
    public final void accept(Object disposable) {
        BluetoothService this$0 = this.service;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Only the call itself matters.
        this$0.setScanState(ScanState.PROTOCOL);
    }
}
