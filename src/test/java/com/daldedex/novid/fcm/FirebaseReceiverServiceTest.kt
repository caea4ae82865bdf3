/*
 * Delivers FCM data messages to FirebaseReceiverService and checks what each one changes: the kill
 * switch, remote logging, posted notifications and their tap intents, token upload and community
 * messages. deliver builds a fresh service for each message and idles the main looper so work it
 * posts has run before the asserts. BackendRule supplies the backend, its prefs, the user's id and
 * password, and an await helper that waits on a condition for work that reaches the backend
 * asynchronously.
 */
package com.daldedex.novid.fcm

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.navigation.Navigation
import app.analytics.BackendRule
import app.analytics.NovidApi
import app.communities.CommunitiesRepository
import app.debuglog.DebugLog
import app.prefs.SettingsStore
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.bluetooth.BluetoothService
import com.google.firebase.messaging.RemoteMessage
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages delivered to the app's FirebaseMessagingService. */
@RunWith(RobolectricTestRunner::class)
class FirebaseReceiverServiceTest {

    @get:Rule
    val server = BackendRule()

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * setupService gives a created service as the system would; a new one per message means no
     * state is carried between deliveries inside the service object.
     */
    private fun deliver(vararg data: Pair<String, String>) {
        val service = Robolectric.setupService(FirebaseReceiverService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(mapOf(*data)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theKillSwitchStopsScanningAndEveryRequestAndItsReleaseRestartsThem() {
        deliver("kill_switch" to "true")
        assertTrue(NovidApi.killSwitched)
        assertTrue(SettingsStore(app).killSwitchEnabled)
        // The kill switch also turns scanning off with no end time, stored in prefs.
        assertEquals("INDEFINITE", server.prefs.getString("scanningOn", null))
        // While the switch is on, registration is refused; releasing it makes the same call
        // succeed.
        assertFalse(NovidApi.instance.registerUser(server.prefs))
        // A kill switch message shows nothing.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())

        deliver("kill_switch" to "false")
        assertFalse(NovidApi.killSwitched)
        assertFalse(SettingsStore(app).killSwitchEnabled)
        assertTrue(NovidApi.instance.registerUser(server.prefs))
    }

    @Test
    fun remoteLoggingSwitchedOnSendsTheLogToTheBackend() {
        assertTrue(NovidApi.instance.registerUser(server.prefs))
        // A SILENT click action marks a message that posts no notification.
        deliver("remote_logging_enabled" to "true", "click_action" to "SILENT")
        assertEquals(true, DebugLog.getRemoteLoggingEnabled())
        // The log upload happens after the message returns, so the test waits until the backend
        // counts stored logs.
        server.await { server.backend.storedFor(server.userId)["logs"]!! > 0 }
        assertTrue(server.backend.storedFor(server.userId)["logs"]!! > 0)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        // Every data message restarts scanning.
        assertEquals(BluetoothService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aChartMessageIsShownInTheDevicesLanguageAndItsTapOpensHomeWithTheChart() {
        // Robolectric's default locale is English, so the second entry is picked, not the first in
        // the list.
        val texts = """[{"locale":"es","title":"Nuevo gráfico","body":"Échale un vistazo"},{"locale":"en","title":"New chart","body":"Have a look"}]"""
        deliver("chartId" to "chart-7", "localized_notification_info" to texts, "title" to "Chart")

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New chart", shadowOf(notification).contentTitle.toString())
        assertEquals("Have a look", shadowOf(notification).contentText.toString())
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        // Home is the start of the app's navigation graph, so the deep link names the graph.
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The deep link names the whole graph, so the tap opens home, the graph's start, with
        // chartId passed as an argument.
        assertEquals(R.id.mobile_navigation, tap.getIntArrayExtra("android-support-nav:controller:deepLinkIds")!!.single())
        assertEquals("chart-7", tap.getBundleExtra("android-support-nav:controller:deepLinkExtras")!!.getString("chartId"))
    }

    @Test
    fun eachPlainMessagesTapCarriesItsOwnPayload() {
        deliver("title" to "First")
        deliver("title" to "Second")
        // Each notification's own saved intent is read; they are compared as a set since the
        // posting order is not asserted.
        val taps = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { shadowOf(it.contentIntent).savedIntent.getStringExtra("title") }
        assertEquals(setOf("First", "Second"), taps.toSet())
    }

    @Test
    fun aNewTokenGoesToIntercomAndToTheBackend() {
        assertTrue(NovidApi.instance.registerUser(server.prefs))
        Robolectric.setupService(FirebaseReceiverService::class.java).onNewToken("fcm-token-1")
        // The token is handed to Intercom at once but reaches the backend later, which is why only
        // the backend check waits.
        assertEquals("fcm-token-1", IntercomPushClient.pushToken)
        server.await { server.prefs.getBoolean("hasUploadedFcmToken", false) }
        assertTrue(server.prefs.getBoolean("hasUploadedFcmToken", false))
    }

    @Test
    fun aCommunityMessagePostsANotificationWhoseTapOpensThatCommunity() {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
        assertTrue(NovidApi.instance.registerUser(server.prefs))
        // The user joins on the backend first, so a fetch made for the message finds the
        // community.
        runBlocking { NovidApi.instance.addCommunity("OFFICE42", server.userId, server.password) }
        // Made by the running app's screens before any message comes.
        val communities = CommunitiesRepository.getInstance(app)
        deliver("communityId" to "OFFICE42", "communityName" to "Office 42")

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.default_community_notification_title_android, "Office 42"),
            shadowOf(notification).contentTitle.toString())
        // The message also has the user's communities fetched, so the community screen finds it.
        val fetched = { communities.communities.value.data?.communityJsonList?.any { it.communityId == "OFFICE42" } == true }
        server.await(fetched)
        assertTrue(fetched())

        // Tapped by a user past onboarding.
        server.prefs.edit().putBoolean("finishedOnboarding", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.RECORD_AUDIO)
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        // The activity is built with the tap's intent, so its navigation handles the deep link at
        // launch.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val entry = Navigation.findNavController(activity, R.id.nav_host_fragment).currentBackStackEntry!!
        assertEquals(R.id.navigation_community, entry.destination.id)
        assertEquals("OFFICE42", entry.arguments!!.getString("communityId"))

        // Once the user turns the community's notifications off, its messages show nothing.
        SettingsStore(app).setCommunityNotificationDisabled("community-office-42", true)
        // A second delivery after the switch-off still leaves one notification, the earlier one.
        deliver("communityId" to "OFFICE42", "communityName" to "Office 42")
        assertEquals(1, notifications.allNotifications.size)
    }
}
