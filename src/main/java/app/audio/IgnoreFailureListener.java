package app.audio;

/**
 * Stateless, so the single INSTANCE can be shared everywhere.
 */
public final class IgnoreFailureListener implements j.e.a.c.n.d {
    public static final IgnoreFailureListener INSTANCE;

    static {
        INSTANCE = new IgnoreFailureListener();
    }

    @Override
    public final void b(final Exception ex) {
        // Failures are ignored.
    }
}
