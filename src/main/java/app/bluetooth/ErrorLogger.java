/*
 * Shared error sink for Rx streams: logs the throwable's simple class name in red to the remote
 * debug log, prints its stack trace and records it with Firebase Crashlytics.
 */
package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class ErrorLogger implements Consumer {
    /**
     * Holds no state, so one shared instance serves every stream.
     */
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void accept(Object value) {
        Throwable th = (Throwable) value;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, Intrinsics.stringPlus("Error: ", th.getClass().getSimpleName()));
        th.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(th);
    }
}
