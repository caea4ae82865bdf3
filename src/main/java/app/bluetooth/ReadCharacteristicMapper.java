package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import n.t.c.Intrinsics;

/**
 * Stateless shared mapper that turns each connection into its a call with CONFIG_UUID.
 */
public final class ReadCharacteristicMapper implements k.b.u.e {
    public static final ReadCharacteristicMapper instance = new ReadCharacteristicMapper();

    @Override
    public final Object d(Object value) {
        j.g.a.k0 it = (j.g.a.k0) value;
        int requestId = BluetoothService.defaultRequestId;
        Intrinsics.e(it, "it");
        return it.a(ScanConstants.CONFIG_UUID);
    }
}
