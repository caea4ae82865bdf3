/*
 * Second half of step 1. Step1ResponseConsumer builds this mapper from the protocol handler's
 * response and applies it to the service's connection stream. The write's resulting bytes go to
 * StepResponseErrorHandler and failures go to DeviceWriteErrorConsumer.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import app.bluetooth.protocol.ProtocolResponse;

import kotlin.jvm.internal.Intrinsics;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Maps each emitted connection to its writeCharacteristic call with READ_UUID and the step-1 response payload
 * captured at construction.
 */
public final class Step1RequestMapper implements Function<RxBleConnection, Single<byte[]>> {
    public final ProtocolResponse step1Response;

    @Override
    public final Single<byte[]> apply(RxBleConnection value) {
        ProtocolResponse step1Response = this.step1Response;
        RxBleConnection it = (RxBleConnection) value;
        Intrinsics.checkNotNullParameter(step1Response, "$step1Response");
        Intrinsics.checkNotNullParameter(it, "it");
        // getBytes is called on every emission, not once at construction.
        return it.writeCharacteristic(ScanConstants.READ_UUID, step1Response.getBytes());
    }


    public Step1RequestMapper(ProtocolResponse $step1Response) {
        step1Response = $step1Response;
    }
}
