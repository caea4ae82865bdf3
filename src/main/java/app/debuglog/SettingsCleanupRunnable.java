/*
 * Shared stateless Runnable whose run calls uploadLogs on the single DebugLog instance.
 */
package app.debuglog;

public final class SettingsCleanupRunnable implements Runnable {
    public static final SettingsCleanupRunnable instance = new SettingsCleanupRunnable();

    @Override
    public final void run() {
        DebugLog.instance.uploadLogs();
    }
}
