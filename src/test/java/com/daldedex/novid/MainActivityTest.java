/*
 * Launches MainActivity once as a new install with no saved state. It runs against a Backend
 * started on a free port, which is set as NovidApi's base URL before the activity is built. After
 * the launch it waits for the registration date to appear in the encrypted prefs. It then stops
 * the backend and checks the three bottom tabs and that navigation has gone to onboarding.
 */
package com.daldedex.novid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.analytics.NovidApi;
import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newUserLaunchShowsTheTabsRegistersAndSendsTheUserToOnboarding() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NovidApplication);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Backend backend = new Backend(0);
        backend.start();
        NovidApi.Companion.setBaseUrl(backend.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The new install registered itself with the backend.
        SharedPreferences prefs = ((NovidApplication) RuntimeEnvironment.getApplication()).getEncryptedPrefs();
        // Registration finishes off the main thread, so this polls every 100 ms for up to 50
        // tries, about five seconds, before the assertion below.
        for (int i = 0; i < 50 && !prefs.contains("userIdRegisteredDateTime"); i++) {
            Thread.sleep(100);
        }
        assertTrue(prefs.contains("userIdRegisteredDateTime"));
        // The remaining checks read only views and navigation, so the backend is no longer needed.
        backend.stop();

        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals(activity.getString(R.string.title_status), tabs.findItem(R.id.navigation_status).getTitle().toString());

        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_onboarding, navController.getCurrentDestination().getId());
    }
}
