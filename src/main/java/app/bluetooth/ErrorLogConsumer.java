/*
 * Rx error callback that forwards each Throwable to the service's onScanFailed. The value is cast
 * and then null-checked, so a null throws and onScanFailed never receives null.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {

    public final BluetoothService service;

    @Override
    public final void accept(Object value) {
        BluetoothService service = this.service;
        Throwable it = (Throwable) value;
        Intrinsics.checkNotNullParameter(service, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        service.onScanFailed(it);
    }

    public ErrorLogConsumer(BluetoothService $receiver) {
        service = $receiver;
    }

}
