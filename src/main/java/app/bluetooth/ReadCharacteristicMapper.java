/*
 * The result comes from the Single that RxAndroidBle's readCharacteristic returns, which emits the
 * characteristic value once or fails with an error; a null connection throws before any read is
 * requested.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import app.audio.ScanConstants;
import kotlin.jvm.internal.Intrinsics;
import com.polidea.rxandroidble2.RxBleConnection;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Stateless shared mapper that turns each connection into its readCharacteristic call with CONFIG_UUID.
 */
public final class ReadCharacteristicMapper implements Function<RxBleConnection, Single<byte[]>> {
    public static final ReadCharacteristicMapper instance = new ReadCharacteristicMapper();

    @Override
    public final Single<byte[]> apply(RxBleConnection value) {
        RxBleConnection it = (RxBleConnection) value;
        Intrinsics.checkNotNullParameter(it, "it");
        return it.readCharacteristic(ScanConstants.CONFIG_UUID);
    }
}
