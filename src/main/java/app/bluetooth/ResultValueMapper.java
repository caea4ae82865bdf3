package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import n.t.c.Intrinsics;

/**
 * Stateless, so one shared instance serves every subscription; each value is mapped through its c
 * call.
 */
public final class ResultValueMapper implements k.b.u.e {
    public static final ResultValueMapper instance = new ResultValueMapper();


    @Override
    public final Object d(Object value) {
        j.g.a.k0 it = (j.g.a.k0) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(it, "it");
        return it.c();
    }
}
