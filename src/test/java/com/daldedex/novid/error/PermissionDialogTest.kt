/*
 * Drives MainActivity under Robolectric through the error and permission pages that open over the
 * nav host, against the in-process backend that StatusTesting starts before each test. Each test
 * seeds the encrypted prefs and the granted permissions, then launches the activity through an
 * ActivityController kept in a field so that it can be paused and resumed. It then reads the
 * single ErrorDialogFragment on screen. answerRequest plays the system's permission dialog: it
 * taps the page's button, reads the asked names from the started request and sends a result back
 * while the activity is paused. The main looper is idled after each step so the next page is in
 * place before its texts are read.
 */
package com.daldedex.novid.error

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.analytics.NovidApi
import app.sync.json.MoshiProvider
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.api.data.UpdateUserResponseJson
import com.daldedex.novid.bluetooth.BluetoothService
import com.daldedex.novid.fcm.FirebaseReceiverService
import com.daldedex.novid.status.StatusTesting
import com.daldedex.novid.status.StatusTesting.idle
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {

    private lateinit var backend: Backend
    /**
     * Set by launch and reused by answerRequest and the resume test, so both pause and resume the
     * activity the test is looking at.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        backend = StatusTesting.startBackend()
    }

    @After
    fun tearDown() {
        backend.stop()
        // The kill switch test leaves this flag set, and registerUser returns false while it is
        // set (FirebaseReceiverServiceTest shows this), so a later test would start with a backend
        // it cannot register with.
        NovidApi.killSwitched = false
    }

    private fun launch(): MainActivity {
        // setup() runs create, start and resume; the idle that follows lets the posted navigation
        // to a page finish before launch returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller.get()
    }

    /**
     * single() fails unless exactly one ErrorDialogFragment is among the nav host's children, so
     * every text read also checks that only one page is open.
     */
    private fun dialog(activity: MainActivity): ErrorDialogFragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<ErrorDialogFragment>().single()

    /** The app settings pages opened since the last call. */
    private fun appSettingsOpened(activity: MainActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }.map { it.dataString }.toList()

    private fun text(activity: MainActivity, id: Int) = dialog(activity).requireView().findViewById<TextView>(id).text.toString()

    /** Taps the page's primary button and answers the system's permission request; the asked permissions. */
    private fun answerRequest(activity: MainActivity, granted: Boolean): List<String> {
        dialog(activity).requireView().findViewById<View>(R.id.buttonPrimary).performClick()
        // This consumes the request the button started; the permission names come from the
        // framework's permission request extra, so the test follows whatever the page asked for
        // rather than a fixed list.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Paused as the system dialog would cover the activity; the grant happens before the
        // result so any permission check made on the result or at resume already sees it.
        controller.pause()
        if (granted) shadowOf(activity.application).grantPermissions(*asked)
        // One result per asked name, all granted or all denied, in the same order as the names,
        // which is how the result pairs them.
        val results = IntArray(asked.size) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
        // The resume after the result matters: pages are checked again at resume, as the last test
        // shows.
        controller.resume()
        idle()
        // The asked names are returned so each step can assert that exactly one permission was
        // asked.
        return asked.toList()
    }

    @Test
    fun aUserWithoutPermissionsIsWalkedThroughThemAndScanningStarts() {
        // Research agreement and privacy policy were accepted earlier; no newer policy came since.
        StatusTesting.prefs().edit().putBoolean("20210901-irb-survey", true)
            .putString("com.daldedex.novid.lastAcceptedPrivacyPolicy", "privacy-2021-09-01").apply()
        // Called with no permissions here, so the app launches with none granted and the location
        // page opens first.
        StatusTesting.finishedOnboarding()
        val activity = launch()
        assertEquals(R.id.navigation_permission_error, StatusTesting.destination(activity))

        assertEquals(activity.getString(R.string.location_permission_error_details),
            text(activity, R.id.textDescription))
        // Only fine location is asked at first; background location comes as its own step behind a
        // button with the Android 11 text.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), answerRequest(activity, true))
        assertEquals(activity.getString(R.string.onboarding_location_primary_button_android_11),
            text(activity, R.id.buttonPrimary))
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), answerRequest(activity, true))
        assertEquals(activity.getString(R.string.microphone_permission_error_details),
            text(activity, R.id.textDescription))
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), answerRequest(activity, true))

        // All granted: the dialog is gone and the scanning service started.
        assertEquals(R.id.navigation_home, StatusTesting.destination(activity))
        // nextStartedService takes the oldest service started and not yet read, here the first one
        // started since launch.
        assertEquals(BluetoothService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)
    }

    @Test
    fun aRefusedPermissionIsAskedForAgainAndAPermanentRefusalOpensTheAppSettings() {
        // Only the research agreement is accepted here, so the page that opens is still the
        // location one.
        StatusTesting.prefs().edit().putBoolean("20210901-irb-survey", true).apply()
        StatusTesting.finishedOnboarding()
        val activity = launch()
        assertEquals(activity.getString(R.string.location_permission_error_details), text(activity, R.id.textDescription))

        // With a rationale to show, the refusal counts as one the user may revisit, so the same
        // page stays and no settings page opens.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        answerRequest(activity, false)
        assertEquals(activity.getString(R.string.location_permission_error_details), text(activity, R.id.textDescription))
        assertEquals(emptyList<String>(), appSettingsOpened(activity))

        // With no rationale after a refusal, the refusal is permanent and the app sends the user
        // to its own details page in the system settings, named by a package: URI.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false)
        answerRequest(activity, false)
        assertEquals(listOf("package:" + activity.packageName), appSettingsOpened(activity))
        // Opening settings leaves the app on the error page, so returning from settings finds it
        // again.
        assertEquals(R.id.navigation_permission_error, StatusTesting.destination(activity))
    }

    @Test
    fun theResearchAgreementAndANewPrivacyPolicyComeFirst() {
        // The backend's answer to an earlier launch's user update, stored as the app stores it; the
        // home screen opens the dialog for its new policy.
        val update = runBlocking { NovidApi.instance.updateUser(StatusTesting.userId(), StatusTesting.prefs().getString("password", null), "fcm", null) }
        StatusTesting.prefs().edit().putString("com.daldedex.novid.SHAREDPREF_KEY_REMOTE_TRIGGER",
            MoshiProvider.moshi.adapter(UpdateUserResponseJson::class.java).toJson(update.data)).apply()
        // Every permission is granted, so only the agreement and the policy pages can open.
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
        var activity = launch()
        assertEquals(activity.getString(R.string.onboarding_research_subheader), text(activity, R.id.title))
        dialog(activity).requireView().findViewById<View>(R.id.buttonPrimary).performClick()
        // The agreement is stored once the backend has taken it.
        StatusTesting.idleUntil { StatusTesting.prefs().getBoolean("20210901-irb-survey", false) }
        assertEquals(R.id.navigation_home, StatusTesting.destination(activity))

        // At the next launch the new policy is shown; accepting it saves it and opens it.
        activity = launch()
        assertEquals("Our privacy policy has changed", text(activity, R.id.title))
        dialog(activity).requireView().findViewById<View>(R.id.buttonPrimary).performClick()
        // Accepting stores the policy's identifier as the last accepted one, so a later launch
        // does not show it again.
        assertEquals("privacy-2021-09-01", StatusTesting.prefs().getString("com.daldedex.novid.lastAcceptedPrivacyPolicy", null))
        assertEquals("https://www.app-site.example/privacy", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun aKillSwitchPushThenALaunchShowsTheKillSwitchPage() {
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
        // setupService creates the service as the system would; the push sets the kill switch
        // before any activity exists.
        Robolectric.setupService(FirebaseReceiverService::class.java).onMessageReceived(
            RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(mapOf("kill_switch" to "true")).build())
        val activity = launch()
        assertEquals(activity.getString(R.string.app_disabled_header), text(activity, R.id.title))
    }

    @Test
    fun aDialogClosedWithItsProblemStillThereOpensAgainAtTheNextResume() {
        // Location is granted but the microphone is not, and the agreement is still missing, so
        // the agreement page comes first.
        StatusTesting.finishedOnboarding(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val activity = launch()
        assertEquals(activity.getString(R.string.onboarding_research_subheader), text(activity, R.id.title))
        dialog(activity).requireView().findViewById<View>(R.id.buttonPrimary).performClick()
        StatusTesting.idleUntil { StatusTesting.prefs().getBoolean("20210901-irb-survey", false) }
        assertEquals(R.id.navigation_home, StatusTesting.destination(activity))
        // Pause and resume stand for leaving and returning to the app; the microphone problem is
        // still there, so its page opens.
        controller.pause().resume()
        idle()
        assertEquals(activity.getString(R.string.microphone_permission_error_details), text(activity, R.id.textDescription))

        // Continuing without the microphone closes it for good; location switched off later opens its page.
        dialog(activity).requireView().findViewById<View>(R.id.buttonSecondary).performClick()
        controller.pause().resume()
        idle()
        assertEquals(R.id.navigation_home, StatusTesting.destination(activity))
        // A new problem, location switched off, is still found at the next resume even after the
        // microphone page was dismissed.
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        controller.pause().resume()
        idle()
        assertEquals(activity.getString(R.string.location_sensor_error_subheader), text(activity, R.id.title))
    }
}
