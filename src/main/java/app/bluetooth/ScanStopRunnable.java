/*
 * Rx Action that stops the bound service's scan whenever it runs, the same call
 * ScanRestartRunnable makes; a null service throws first.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Action;

public final class ScanStopRunnable implements Action {

    public final BluetoothService service;

    @Override
    public final void run() {
        BluetoothService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");
        service.stopScan();
    }

    public ScanStopRunnable(BluetoothService $receiver) {
        service = $receiver;
    }

}
