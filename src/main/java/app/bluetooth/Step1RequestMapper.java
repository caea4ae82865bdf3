package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import app.bluetooth.protocol.ProtocolResponse;

import n.t.c.Intrinsics;

/**
 * Maps each emitted connection to its b call with READ_UUID and the step-1 response payload
 * captured at construction.
 */
public final class Step1RequestMapper implements k.b.u.e {
    public final ProtocolResponse step1Response;

    @Override
    public final Object d(Object value) {
        ProtocolResponse step1Response = this.step1Response;
        j.g.a.k0 it = (j.g.a.k0) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(step1Response, "$step1Response");
        Intrinsics.e(it, "it");
        return it.b(ScanConstants.READ_UUID, step1Response.payload);
    }


    public Step1RequestMapper(ProtocolResponse $step1Response) {
        step1Response = $step1Response;
    }
}
