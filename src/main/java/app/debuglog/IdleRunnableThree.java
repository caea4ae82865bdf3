package app.debuglog;

/**
 * Stateless singleton. Reading DebugLog.instance may trigger that class's static initialisation
 * and nothing more.
 */
public final class IdleRunnableThree implements Runnable {
    public static final IdleRunnableThree instance = new IdleRunnableThree();

    @Override
    public final void run() {
        // Only touches the debug log instance
        DebugLog debugLog = DebugLog.instance;
    }
}
