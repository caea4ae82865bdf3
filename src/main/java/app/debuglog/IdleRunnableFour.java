package app.debuglog;

/**
 * Stateless singleton. Its only effect is reading DebugLog.instance, which may initialise that
 * class.
 */
public final class IdleRunnableFour implements Runnable {
    public static final IdleRunnableFour instance = new IdleRunnableFour();

    @Override
    public final void run() {
        // Only touches the debug log instance
        DebugLog debugLog = DebugLog.instance;
    }
}
