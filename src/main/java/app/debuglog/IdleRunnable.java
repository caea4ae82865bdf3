package app.debuglog;

/**
 * Stateless singleton. Reading DebugLog.instance may run that class's static initialiser and has
 * no other effect.
 */
public final class IdleRunnable implements Runnable {
    public static final IdleRunnable instance = new IdleRunnable();

    @Override
    public final void run() {
        // Only touches the debug log instance
        DebugLog debugLog = DebugLog.instance;
    }
}
