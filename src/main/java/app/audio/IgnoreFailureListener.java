package app.audio;

/**
 * Stateless, so the single INSTANCE can be shared everywhere.
 */
import com.google.android.gms.tasks.OnFailureListener;

public final class IgnoreFailureListener implements OnFailureListener {
    public static final IgnoreFailureListener INSTANCE;

    static {
        INSTANCE = new IgnoreFailureListener();
    }

    @Override
    public final void onFailure(final Exception ex) {
        // Failures are ignored.
    }
}
