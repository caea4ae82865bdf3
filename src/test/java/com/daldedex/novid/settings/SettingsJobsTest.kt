/*
 * Drives the settings screen under Robolectric and checks what its choices change outside the
 * screen: the scan controller, the alarm manager, the stored preferences and the in-process
 * backend. A new Backend is made in start for each test and stopped in stop, and storedFor on it
 * gives the per-user counts the tests compare. The snooze and reason dialogs are answered with
 * pick, which clicks a list item of the latest AlertDialog and then lets pending main-looper work
 * run. Persistence is tested by finishing the activity, dropping the singletons and opening
 * settings again, so that values can only come back from storage.
 */
package com.daldedex.novid.settings

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.debuglog.DebugLog
import app.nearby.ScanController
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting
import com.daldedex.novid.communities.ScreenTesting.app
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.userId
import com.daldedex.novid.communities.ScreenTesting.waitFor
import com.daldedex.novid.fcm.FirebaseReceiverService
import com.google.android.material.button.MaterialButton
import com.google.firebase.messaging.RemoteMessage
import com.robinhood.ticker.TickerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.OffsetDateTime
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Replaced before every test and stopped after it, so users, agreements and log lines of one
     * test never reach the next.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Launches MainActivity and moves it to the settings tab, returning the activity so tests can
     * look up its views.
     */
    private fun openSettings(): MainActivity = launch().also { navigate(it, R.id.navigation_settings) }

    /** Picks the item of the dialog now shown. */
    private fun pick(item: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        // Runs the work the click posted, so the dialog this choice opens is the latest one when
        // pick is called again.
        ScreenTesting.idle()
    }

    @Test
    fun snoozingForTwoHoursStopsScanningUntilThenAndReEnablingRestoresIt() {
        // As the scanning notification's snooze action opens settings.
        val activity = launch()
        // The snooze-action extra makes the settings screen open the snooze dialog by itself,
        // which is why the test picks right away without touching the switch.
        navigate(activity, R.id.navigation_settings, bundleOf("com.novid.actions.ACTION_SNOOZE" to true))
        val scanController = ScanController.getInstance(app())
        val alarms = shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The first dialog offers durations, and item 0 is the two-hour one, as the alarm check
        // below shows; the second dialog asks for a reason, and its first item is taken.
        pick(0)
        pick(0)
        val snooze = activity.findViewById<Switch>(R.id.disable_novid_switch)
        assertTrue(snooze.isChecked)
        assertFalse(scanController.scanningEnabled.value)
        // Two hours from now in milliseconds, for example 1 700 000 000 s + 7 200 s = 1 700 007
        // 200 000 ms; the 60 s margin absorbs the truncated seconds and the time the test takes.
        val inTwoHours = OffsetDateTime.now().plusHours(2).toEpochSecond() * 1000
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm()!!.triggerAtMs - inTwoHours) < 60_000)
        // The default of true makes the check fail if the state was never written, not only if it
        // was written as true.
        assertFalse(ScreenTesting.prefs().getBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", true))

        // Setting isChecked from code fires the switch's listener just as a tap would.
        snooze.isChecked = false
        ScreenTesting.idle()
        assertTrue(scanController.scanningEnabled.value)
        assertTrue(ScreenTesting.prefs().getBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", false))
        // Re-enabling leaves no alarm ahead in time: the next scheduled one is due now or earlier.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtMs <= System.currentTimeMillis())
    }

    @Test
    fun theSwitchesAndTheAlertModeOutlastARestart() {
        var activity = openSettings()
        activity.findViewById<Switch>(R.id.disable_ultra_switch).isChecked = false
        activity.findViewById<Switch>(R.id.reearch_optin_switch).isChecked = true
        // Alert mode is a group of buttons; after the restart prolonged must be checked and never
        // must not be.
        activity.findViewById<MaterialButton>(R.id.prolonged).performClick()
        activity.findViewById<Switch>(R.id.disable_novid_switch).isChecked = true
        ScreenTesting.idle()
        // Checking the snooze switch opened the duration dialog; item 3 is chosen there and item 0
        // in the reason dialog.
        pick(3)
        pick(0)
        // The opt-in is stored as an agreement on the backend from another thread, so the test
        // waits for the local flag and then expects storedFor to count it as agreed (1).
        waitFor("the agreement") { ScreenTesting.prefs().getBoolean("20210901-irb-survey", false) }
        assertEquals(1, backend.storedFor(userId())!!["agreement 20210901-irb-survey"])

        activity.finish()
        // Without dropping the singletons the new activity could read the old in-memory state
        // instead of what was saved.
        ScreenTesting.forgetSingletons()
        activity = openSettings()
        assertFalse(activity.findViewById<Switch>(R.id.disable_ultra_switch).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.reearch_optin_switch).isChecked)
        assertTrue(activity.findViewById<MaterialButton>(R.id.prolonged).isChecked)
        assertFalse(activity.findViewById<MaterialButton>(R.id.never).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.disable_novid_switch).isChecked)
    }

    @Test
    fun theTickerShowsTheBackendsUserCount() {
        // The ticker is expected to read 3: these two users plus the user the app registered for
        // itself.
        repeat(2) { registerAnotherUser() }
        val activity = openSettings()
        val ticker = activity.findViewById<TickerView>(R.id.total_install_number)
        // The count comes from GET users/count over HTTP, so the text is polled rather than read
        // at once.
        waitFor("the user count") { ticker.text == "3" }
    }

    @Test
    fun withRemoteLoggingOnLogLinesReachTheBackend() {
        launch()
        // A created service instance lets the test hand it a push message directly, with no FCM
        // involved.
        val service = Robolectric.buildService(FirebaseReceiverService::class.java).create().get()
        // A data-only message whose remote_logging_enabled flag turns remote logging on; SILENT is
        // passed as its click action.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("remote_logging_enabled", "true").addData("click_action", "SILENT").build())
        DebugLog.logRemote(DebugLog.colorRed, "A line for the developers")
        Thread.sleep(500)
        // Moves the main looper's clock 11 s, past the 10 s after the last line that the save
        // helper of DebugLogTest describes as the delay before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // At least two lines: the one logged when remote logging is switched on, which
        // DebugLogTest also counts, and the red line above.
        waitFor("the upload") { (backend.storedFor(userId())!!["logs"] ?: 0) >= 2 }
    }

    /**
     * Registers a user straight through POST /users with a random id and password, bypassing the
     * app.
     */
    private fun registerAnotherUser() {
        val connection = URL(backend.getBaseUrl() + "users").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write("""{"userId":"${UUID.randomUUID()}","password":"${UUID.randomUUID()}"}""".toByteArray())
        }
        // Backend.register answers 201 only for a new id (204 for a known id with the same
        // password, 409 with another), so anything else fails the test here.
        check(connection.responseCode == 201)
    }
}
