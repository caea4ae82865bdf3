/*
 * Maps an open BLE connection to a write of the captured inform bytes to the DESCRIPTOR_UUID
 * characteristic, returning the Single of bytes the write reports.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.ScanConstants;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class WriteInformFunction implements Function<RxBleConnection, Single<byte[]>> {
    public final byte[] $inform;

    /**
     * The array is stored by reference with no copy.
     */
    public WriteInformFunction(byte[] inform) {
        this.$inform = inform;
    }

    @Override
    public final Single<byte[]> apply(RxBleConnection value) {
        byte[] $inform = this.$inform;
        RxBleConnection connection = (RxBleConnection) value;
        Intrinsics.checkNotNullParameter($inform, "$inform");
        Intrinsics.checkNotNullParameter(connection, "it");
        // The same captured bytes go out on every connection this function is applied to.
        return connection.writeCharacteristic(ScanConstants.DESCRIPTOR_UUID, $inform);
    }
}
