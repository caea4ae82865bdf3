package app.bluetooth;

import com.daldedex.novid.bluetooth.BluetoothService;
import app.debuglog.DebugLog;
import k.b.u.d;
import n.t.c.i_2;

/**
 * A single shared instance with no state. It logs the class name remotely, prints the stack trace,
 * then passes the Throwable on.
 */
public final class ErrorLogger implements d {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    @Override
    public final void d(Object value) {
        Throwable th = (Throwable) value;
        int i = BluetoothService.defaultRequestId;
        DebugLog debugLog = DebugLog.INSTANCE;
        DebugLog.logRemote(DebugLog.colorRed, i_2.j("Error: ", th.getClass().getSimpleName()));
        th.printStackTrace();
        j.e.b.k.i_2.a().c(th);
    }
}
