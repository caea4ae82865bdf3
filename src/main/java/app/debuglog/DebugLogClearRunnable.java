/*
 * Shared stateless Runnable whose run calls uploadLogs on the single DebugLog instance.
 */
package app.debuglog;

public final class DebugLogClearRunnable implements Runnable {
    public static final DebugLogClearRunnable instance = new DebugLogClearRunnable();

    @Override
    public final void run() {
        DebugLog.instance.uploadLogs();
    }
}
