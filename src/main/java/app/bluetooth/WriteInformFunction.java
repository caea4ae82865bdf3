package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.ScanConstants;
import j.g.a.k0;
import k.b.u.e;
import n.t.c.i_2;

public final class WriteInformFunction implements e {
    public final byte[] $inform;

    public WriteInformFunction(byte[] inform) {
        this.$inform = inform;
    }

    @Override
    public final Object d(Object value) {
        // The byte array is held as passed in, not copied, so changes to it by the caller show up
        // in the write.
        byte[] $inform = this.$inform;
        k0 connection = (k0) value;
        int i = BluetoothService.defaultRequestId;
        i_2.e($inform, "$inform");
        i_2.e(connection, "it");
        return connection.b(ScanConstants.DESCRIPTOR_UUID, $inform);
    }
}
