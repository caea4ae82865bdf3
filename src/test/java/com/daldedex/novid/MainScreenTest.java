/*
 * Launches MainActivity under Robolectric for each case and checks what the activity itself
 * decides: the start destination, the bottom tabs and toolbar, the rating prompt, the home tab's
 * unread mark and join links. Before each test, a fresh Backend is started and set as NovidApi's
 * base URL, and three singletons are cleared so none keeps state from an earlier test's
 * Application. After each test, the backend is stopped. registeredUser, called before launch,
 * writes the prefs and permissions of an onboarded user, and launch drains the main looper so
 * posted navigation and dialogs are in place when the assertions run.
 */
package com.daldedex.novid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Collections;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.OffsetDateTime;

import app.analytics.NovidApi;
import app.communities.CommunitiesRepository;
import app.prefs.SettingsStore;
import com.daldedex.novid.communities.ScreenTesting;
import com.daldedex.novid.communities.data.CommunityJson;
import com.daldedex.novid.communities.data.values.CommunityAnnouncementJson;
import com.daldedex.novid.bluetooth.BluetoothService;
import app.audio.DefaultMainRepository;
import app.location.LocationStatus;
import backend.Backend;

/** MainActivity's own jobs: navigation and toolbar, permission check, rating prompt, join links. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set afresh in startBackend for every test.
     */
    private Backend backend;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the backend take any free port, and the URL it reports is the one set on
        // NovidApi.
        backend = new Backend(0);
        backend.start();
        NovidApi.Companion.setBaseUrl(backend.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test's Application: start each test without them.
        for (Class<?> holder : new Class<?>[] {DefaultMainRepository.class, LocationStatus.class, CommunitiesRepository.class}) {
            // getDeclaredField throws if a class has no field of that name, which fails every test
            // at setup.
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        prefs = ((NovidApplication) app).getEncryptedPrefs();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void registeredUser(boolean withMicrophone) {
        // apply writes in the background but updates the in-memory values at once, so the launch
        // that follows reads them.
        prefs.edit()
                .putBoolean("finishedOnboarding", true)
                .putString("userIdRegisteredDateTime", OffsetDateTime.now().minusDays(1).toString())
                .apply();
        // Location permissions and an enabled location provider are always given; only the
        // microphone depends on the argument.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (withMicrophone) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    private MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume, and draining the looper
        // afterwards runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The alert dialog on screen (the rating prompt and its follow-up are the only ones), or null. */
    private static AlertDialog shownAlert() {
        // Walks every dialog shown since the last reset and keeps the last one still showing, so a
        // dismissed prompt is passed over in favour of its follow-up.
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    private static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void bottomNavigationMovesBetweenTabsAndTheToolbarFollows() {
        registeredUser(true);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertEquals(R.id.navigation_home, destination(activity));
        // A launch by a registered user starts BluetoothService.
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        // Selecting a tab by id navigates as a tap would, once the looper runs.
        tabs.setSelectedItemId(R.id.navigation_status);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_status, destination(activity));
        tabs.setSelectedItemId(R.id.navigation_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_settings, destination(activity));
        assertEquals(View.VISIBLE, activity.getToolbar().getVisibility());

        // A screen that asks for the back arrow gets it in place of the standard toolbar content.
        activity.getToolbarViewModel().setState(MainActivity.ToolbarMode.BACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getToolbar().getNavigationIcon());
        assertEquals(View.GONE, activity.standardToolbarContent.getVisibility());
        activity.getToolbarViewModel().setState(MainActivity.ToolbarMode.STANDARD);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getToolbar().getNavigationIcon());

        // The community screen hides the toolbar.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navigation_community);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
    }

    @Test
    public void registeredUserWithoutTheMicrophoneLandsOnThePermissionDialog() {
        registeredUser(false);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // Location is granted but RECORD_AUDIO is not, which sends the launch to the permission
        // error destination instead of home.
        assertEquals(R.id.navigation_permission_error, destination(activity));
    }

    @Test
    public void fourthLaunchShowsTheRatingPromptOnceAndNoAsksForFeedbackByMail() {
        registeredUser(true);
        // With three earlier launches this is the fourth, with interactions recorded and
        // registration eight days back. tooFewLaunchesShowNoRatingPrompt differs only in a count
        // of 2, where no prompt shows.
        prefs.edit()
                .putInt("appLaunchCount", 3)
                .putBoolean("hasRecordedInteractions", true)
                .putString("userIdRegisteredDateTime", OffsetDateTime.now().minusDays(8).toString())
                .apply();
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        AlertDialog prompt = shownAlert();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        // Declining the prompt opens a second dialog, and accepting that one starts a mailto
        // ACTION_SENDTO activity.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog feedback = shownAlert();
        assertTrue(feedback != prompt && feedback.isShowing());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Shown once: the fifth launch shows no prompt.
        ShadowDialog.reset();
        launch(new Intent(app, MainActivity.class));
        assertNull(shownAlert());
    }

    @Test
    public void tooFewLaunchesShowNoRatingPrompt() {
        registeredUser(true);
        prefs.edit()
                .putInt("appLaunchCount", 2)
                .putBoolean("hasRecordedInteractions", true)
                .putString("userIdRegisteredDateTime", OffsetDateTime.now().minusDays(8).toString())
                .apply();
        launch(new Intent(app, MainActivity.class));
        assertNull(shownAlert());
        // Nothing was shown, and the flag marking the prompt as shown stays unset.
        assertFalse(prefs.getBoolean("hasShownRatingsPrompt", false));
    }

    @Test
    public void anUnreadAnnouncementMarksTheHomeTab() {
        registeredUser(true);
        CommunityAnnouncementJson announcement = new CommunityAnnouncementJson("ann-1", "Testing tent open", OffsetDateTime.now(), "Free testing.");
        // The community carrying announcement ann-1 is saved before launch, so the home tab starts
        // with the dotted icon.
        new SettingsStore(app).setCommunities(new CommunityJson[] {
                new CommunityJson("campus", "Campus", 10, OffsetDateTime.now(), null, null, null,
                        Collections.singletonList(announcement), null, null, null, null, null, null)});
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        MenuItem home = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigation_home);
        assertEquals(R.drawable.home_dot, shadowOf(home.getIcon()).getCreatedFromResId());

        // Once read, the plain icon returns.
        CommunitiesRepository.Companion.getInstance(app).getReadAnnouncements().setValue(Collections.singleton("ann-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.home, shadowOf(home.getIcon()).getCreatedFromResId());
    }

    @Test
    public void joinLinkOpensOnboardingWithTheCommunityForANewUser() {
        // There is no registeredUser call, so the user has not finished onboarding.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The link's community parameter, ALPHA, reaches onboarding as its communityToJoin
        // argument.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/join?type=joinCommunity&community=ALPHA"));
        link.setClass(app, MainActivity.class);
        MainActivity activity = launch(link);
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_onboarding, navController.getCurrentDestination().getId());
        assertEquals("ALPHA", navController.getBackStackEntry(R.id.navigation_onboarding).getArguments().getString("communityToJoin"));
    }

    @Test
    public void aJoinLinkReachesTheAppAndJoinsItsCommunityWhileTheAppRuns() {
        ScreenTesting.INSTANCE.forgetSingletons(); // FCM's topic store of an earlier test's app among them
        registeredUser(true);
        // The user is registered with the backend first, so the join can be stored under this
        // user's id.
        assertTrue(NovidApi.Companion.getInstance().registerUser(prefs));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/?type=joinCommunity&community=AUSPOST-2000"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest routes a browsable link of this form to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);

        // The activity is already running when the link arrives, so the link is delivered through
        // newIntent rather than at creation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.newIntent(link.setClass(app, MainActivity.class));
        // Waits until a topic operation for the lowercased community id, aupost-2000, is recorded,
        // then expects one community stored for the user on the backend.
        ScreenTesting.INSTANCE.waitFor("the community's topic subscription",
                () -> ScreenTesting.INSTANCE.topicOperations().contains("S!community-aupost-2000"));
        assertEquals(Integer.valueOf(1), backend.storedFor(prefs.getString("userId", null)).get("communities"));
    }
}
