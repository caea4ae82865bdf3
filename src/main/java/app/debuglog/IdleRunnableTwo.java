package app.debuglog;

/**
 * Stateless singleton. Reading DebugLog.instance may run that class's static initialiser and does
 * nothing else.
 */
public final class IdleRunnableTwo implements Runnable {
    public static final IdleRunnableTwo instance = new IdleRunnableTwo();

    @Override
    public final void run() {
        // Only touches the debug log instance
        DebugLog debugLog = DebugLog.instance;
    }
}
