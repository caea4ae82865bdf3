package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;

import kotlin.jvm.internal.Intrinsics;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Stateless, so one shared instance serves every subscription; each value is mapped through its
 * discoverServices call.
 */
public final class ResultValueMapper implements Function<RxBleConnection, Single<RxBleDeviceServices>> {
    public static final ResultValueMapper instance = new ResultValueMapper();


    @Override
    public final Single<RxBleDeviceServices> apply(RxBleConnection value) {
        RxBleConnection it = (RxBleConnection) value;
        Intrinsics.checkNotNullParameter(it, "it");
        return it.discoverServices();
    }
}
