/*
 * Stateless singleton handler for reselecting a bottom-navigation tab; the handler does nothing,
 * so one INSTANCE can be shared by every view.
 */
package app.audio;

import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemReselectedListener {
    public static final BottomNavListener INSTANCE;

    static {
        INSTANCE = new BottomNavListener();
    }

    @Override
    public final void onNavigationItemReselected(final MenuItem item) {
        // A reselected tab stays where it is.
    }
}
