/*
 * Rx item callback that casts each emission to a scan result and hands it to the service's
 * onScanResult; a non-ScanResult value fails the cast and a null result throws before the call.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import com.polidea.rxandroidble2.scan.ScanResult;
import io.reactivex.functions.Consumer;

public final class ScanStateConsumer implements Consumer {

    public final BluetoothService service;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        ScanResult it = (ScanResult) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        service.onScanResult(it);
    }

    public ScanStateConsumer(BluetoothService $receiver) {
        service = $receiver;
    }

}
