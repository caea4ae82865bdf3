package app.audio;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Stateless, so one shared INSTANCE serves every registration.
 */
public final class BottomNavListener implements BottomNavigationView.a {
    public static final BottomNavListener INSTANCE;

    static {
        INSTANCE = new BottomNavListener();
    }
}
