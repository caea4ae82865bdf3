/*
 * Robolectric tests of the settings screen's less common paths: declining or skipping a snooze
 * dialog, a kill switch sent by push, a backend that cannot be reached, the buttons that leave the
 * app, and ultrasound without microphone permission. Each test starts a fresh Backend and stops it
 * afterwards; one test stops it early to make every call fail. Dialogs are read through dialog(),
 * the latest AlertDialog, and started activities through the activity's shadow. After each
 * programmatic switch change or click the main looper is idled before asserting, because the
 * screen's reactions are posted to it.
 */
package com.daldedex.novid.settings

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import app.nearby.ScanController
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting
import com.daldedex.novid.communities.ScreenTesting.app
import com.daldedex.novid.communities.ScreenTesting.destination
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.waitFor
import com.daldedex.novid.fcm.FirebaseReceiverService
import com.google.firebase.messaging.RemoteMessage
import com.robinhood.ticker.TickerView
import io.intercom.android.sdk.Intercom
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

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    private fun openSettings(): MainActivity = launch().also { navigate(it, R.id.navigation_settings) }

    /**
     * The dialog most recently shown, which after a choice is the one that choice opened.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The earliest alarm scheduled with the app's AlarmManager, used to find when a snooze ends.
     */
    private fun nextAlarm() = shadowOf(app().getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()

    @Test
    fun decliningTheDurationKeepsScanningAndSkippingTheReasonStillSnoozes() {
        val activity = openSettings()
        val snooze = activity.findViewById<Switch>(R.id.disable_novid_switch)
        val scanning = ScanController.getInstance(app()).scanningEnabled
        snooze.isChecked = true
        ScreenTesting.idle()
        // Declining the duration dialog cancels the snooze: the switch turns back off and scanning
        // stays on.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ScreenTesting.idle()
        assertFalse(snooze.isChecked)
        assertTrue(scanning.value)

        snooze.isChecked = true
        ScreenTesting.idle()
        // Item 1 of the duration dialog is the eight-hour choice; the negative button of the
        // reason dialog that follows skips the reason, yet the snooze still takes effect.
        dialog().listView.performItemClick(null, 1, 1)
        ScreenTesting.idle()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ScreenTesting.idle()
        assertFalse(scanning.value)
        // Eight hours ahead is 28 800 s, turned into milliseconds to match triggerAtMs, with the
        // same 60 s margin as the two-hour test.
        val inEightHours = OffsetDateTime.now().plusHours(8).toEpochSecond() * 1000
        assertTrue(Math.abs(nextAlarm()!!.triggerAtMs - inEightHours) < 60_000)
        assertTrue(snooze.isChecked)
    }

    @Test
    fun afterAKillSwitchScanningStaysOffWhateverTheUserDoes() {
        val service = Robolectric.buildService(FirebaseReceiverService::class.java).create().get()
        // The kill switch arrives before any activity exists, so the settings screen must take its
        // state from storage when it opens.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("kill_switch", "true").build())
        val activity = openSettings()
        val snooze = activity.findViewById<Switch>(R.id.disable_novid_switch)
        assertTrue(snooze.isChecked)

        snooze.isChecked = false
        ScreenTesting.idle()
        // Unchecking is undone at once: the switch flips back to checked, scanning stays off and
        // scanningOn still reads INDEFINITE.
        assertTrue(snooze.isChecked)
        assertFalse(ScanController.getInstance(app()).scanningEnabled.value)
        assertEquals("INDEFINITE", ScreenTesting.prefs().getString("scanningOn", null))
    }

    @Test
    fun withoutTheBackendTheTickerKeepsTheLastCountAndTheOptInIsNotStored() {
        // Seeds the cached count before the backend goes away, so the ticker can only show this
        // value; it appears with a grouping separator as 1,234.
        ScreenTesting.prefs().edit().putString("com.daldedex.novid.totalUserCountJson", """{"totalUsers":1234}""").apply()
        // Stopping the server before launch makes every call of the app fail, including the count
        // fetch and the opt-in upload.
        backend.stop()
        var activity = openSettings()
        val ticker = activity.findViewById<TickerView>(R.id.total_install_number)
        waitFor("the cached count") { ticker.text == "1,234" }
        activity.findViewById<Switch>(R.id.reearch_optin_switch).isChecked = true
        // Gives the failing opt-in call time to end, then checks that the failure left the cached
        // count on screen.
        Thread.sleep(500)
        ScreenTesting.idle()
        assertEquals("1,234", ticker.text)

        activity.finish()
        ScreenTesting.forgetSingletons()
        activity = openSettings()
        // After a restart the opt-in reads as off, since the failed upload kept it from being
        // stored.
        assertFalse(activity.findViewById<Switch>(R.id.reearch_optin_switch).isChecked)
    }

    @Test
    fun theShareFeedbackAndPageButtonsOpenWhatTheyName() {
        // The value stored under velvaZo is expected back as the ae parameter of the privacy
        // policy link.
        ScreenTesting.prefs().edit().putString("velvaZo", "alter-ego-1").apply()
        val activity = openSettings()
        // Each call pops the next started intent from the shadow, so calls must follow the clicks
        // in order.
        val started = { shadowOf(activity).nextStartedActivity }

        activity.findViewById<View>(R.id.genericShareButton).performClick()
        val share = started()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share button starts a chooser wrapping a share intent whose text is share_text_post.
        assertEquals(activity.getString(R.string.share_text_post),
            (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.privacy_policy_button).performClick()
        assertEquals("https://www.app-site.example/privacy?ae=alter-ego-1", started().dataString)

        // Feedback starts no activity; it is counted through Intercom's messenger display count,
        // read before and after the click.
        val shown = Intercom.client().messengerDisplayCount
        activity.findViewById<View>(R.id.sendFeedbackButton).performClick()
        assertEquals(shown + 1, Intercom.client().messengerDisplayCount)

        // Checking the power exemption switch asks the system to exempt this package, by an intent
        // whose data is package: plus the package name.
        activity.findViewById<Switch>(R.id.power_exemption_switch).isChecked = true
        val exemption = started()
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", exemption.action)
        assertEquals("package:" + app().packageName, exemption.dataString)
    }

    @Test
    fun turningUltrasoundOnWithoutTheMicrophoneAsksForIt() {
        // Ultrasound starts off so the test can switch it on; the microphone is denied only after
        // the screen is open.
        ScreenTesting.prefs().edit().putBoolean("com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", false).apply()
        val activity = openSettings()
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val ultrasound = activity.findViewById<Switch>(R.id.disable_ultra_switch)
        assertFalse(ultrasound.isChecked)
        ultrasound.isChecked = true
        ScreenTesting.idle()
        assertEquals(R.id.navigation_permission_error, destination(activity))
        // The switch-on is stored as true even though the app moves to the permission error
        // screen.
        assertTrue(ScreenTesting.prefs().getBoolean("com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", false))
    }
}
