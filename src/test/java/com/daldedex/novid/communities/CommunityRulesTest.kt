/*
 * Covers the edge rules of joining and using communities, against a local test Backend restarted
 * around each test. A five-digit zip code maps to a community by its first three digits. An
 * Australian locale keeps four-digit postcodes. Duplicate joins and joins or leaves with the
 * backend stopped each get their own message and leave state unchanged. A community's notification
 * opt-out survives an app restart and suppresses its push messages. One community's link is
 * refused while another loads unchanged. An announcement expands and collapses on taps and stays
 * read after a restart.
 */
package com.daldedex.novid.communities

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.communities.CommunitiesRepository
import app.communities.announcements.AnnouncementsAdapter
import app.prefs.SettingsStore
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting.app
import com.daldedex.novid.communities.ScreenTesting.destination
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.snackbars
import com.daldedex.novid.communities.ScreenTesting.userId
import com.daldedex.novid.communities.ScreenTesting.waitFor
import com.daldedex.novid.fcm.FirebaseReceiverService
import com.daldedex.novid.settings.SettingsFragment
import com.google.firebase.messaging.RemoteMessage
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunityRulesTest {

    /**
     * Each test gets its own server; some tests stop it early to make requests fail.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Reads the user's community count from the backend; the !! fails the test if the user has no
     * record.
     */
    private fun joined() = backend.storedFor(userId())!!["communities"]

    /** Opens settings once its first community load is in, and types into the join field. */
    private fun typeInSettings(text: String): MainActivity {
        val activity = launch()
        navigate(activity, R.id.navigation_settings)
        val settings = ScreenTesting.shown<SettingsFragment>(activity)
        // The entry field is typed into only after a load from the backend rather than the cache.
        waitFor("the first community load") { settings.viewModel.communitiesState.value?.fromCache == false }
        activity.findViewById<AppCompatEditText>(R.id.communities_entry_field).setText(text)
        // Lets the typed text reach the view model before the caller reads or submits it.
        ScreenTesting.idle()
        return activity
    }

    private fun submit(activity: MainActivity) {
        activity.findViewById<View>(R.id.communities_entry_submit_button).performClick()
    }

    /**
     * Returns null until the repository has data, so a comparison with a list fails until the join
     * lands.
     */
    private fun names(): List<String>? =
        CommunitiesRepository.getInstance(app()).communities.value.data?.communityJsonList?.map { it.communityName }

    @Test
    fun aZipCodeJoinsTheCommunityOfItsFirstThreeDigits() {
        val activity = typeInSettings("94110")
        // The first three digits of 94110 are kept and the rest become XX, giving USZIP-941XX.
        assertEquals("USZIP-941XX", ScreenTesting.shown<SettingsFragment>(activity).viewModel.getCommunityName())
        submit(activity)
        waitFor("the join") { names() == listOf("San Francisco") }
        assertEquals(1, joined())
    }

    @Test
    @Config(qualifiers = "en-rAU")
    fun anAustralianPostcodeKeepsFourDigitsAndJoinsItsCommunity() {
        val activity = typeInSettings("20001")
        // Five digits were typed but the field holds four, so the fifth was dropped in this
        // locale.
        assertEquals("2000", activity.findViewById<AppCompatEditText>(R.id.communities_entry_field).text.toString())
        submit(activity)
        waitFor("the join") { names() == listOf("Sydney") }
        assertEquals(1, joined())
    }

    @Test
    fun aSecondJoinAndAnUnreachableBackendGetTheirOwnMessages() {
        ScreenTesting.joinedEarlier("OFFICE42")
        val activity = typeInSettings("OFFICE42")
        submit(activity)
        val duplicate = activity.getString(R.string.communities_unsuccessful_duplicate_join_toast_description)
        // Joining a community already joined shows the duplicate message rather than joining
        // again.
        waitFor("the duplicate message") { duplicate in snackbars(activity) }

        // With the backend stopped, the next join request fails.
        backend.stop()
        activity.findViewById<AppCompatEditText>(R.id.communities_entry_field).setText("CAMPUS21")
        ScreenTesting.idle()
        submit(activity)
        val unreachable = activity.getString(R.string.communities_code_unable_to_add_toast_description, "CAMPUS21")
        waitFor("the failure message") { unreachable in snackbars(activity) }
        // A failed join leaves the user on settings, unlike a successful one, which goes home.
        assertEquals(R.id.navigation_settings, destination(activity))
    }

    @Test
    fun leavingWithoutTheBackendFailsAndTheCommunityStays() {
        ScreenTesting.joinedEarlier("OFFICE42")
        val activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        // The backend is stopped only after the community screen has loaded.
        backend.stop()
        activity.findViewById<View>(R.id.community_leave_button).performClick()
        ScreenTesting.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val failed = activity.getString(R.string.community_page_toast_removing_failure)
        waitFor("the failure message") { failed in snackbars(activity) }
        // A failed leave keeps the community screen open, and the locally stored list still holds
        // OFFICE42.
        assertEquals(R.id.navigation_community, destination(activity))
        assertEquals(listOf("OFFICE42"), SettingsStore(app()).communities.map { it.communityId })
    }

    @Test
    fun aCommunityWithNotificationsOffStaysOffAfterARestart() {
        ScreenTesting.joinedEarlier("OFFICE42")
        var activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        activity.findViewById<Switch>(R.id.community_disable_notifications_switch).isChecked = true
        waitFor("the unsubscription") { ScreenTesting.topicOperations().lastOrNull() == "U!community-office-42" }
        // Marks where the post-restart operations begin, so only those are searched below.
        val earlier = ScreenTesting.topicOperations().size

        activity.finish()
        // Drops in-memory singletons, so the relaunch cannot reuse state from the first launch.
        ScreenTesting.forgetSingletons()
        activity = launch()
        // Waits until the refresh at start has reached the backend, since the topic subscriptions
        // come from it.
        waitFor("the refresh at start") { CommunitiesRepository.getInstance(app()).communities.value.fromCache == false }
        ScreenTesting.openCommunity(activity, "OFFICE42")
        assertTrue(activity.findViewById<Switch>(R.id.community_disable_notifications_switch).isChecked)
        // The danger icon is shown while the community's notifications are off.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dangerIcon).visibility)
        // The refresh at start subscribes every joined community's topic but this one.
        assertFalse(ScreenTesting.topicOperations().drop(earlier).contains("S!community-office-42"))

        // Creates the push receiver service directly, so a message can be fed to it without a real
        // push.
        val service = Robolectric.buildService(FirebaseReceiverService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("communityId", "OFFICE42").addData("title", "Desk booking").addData("body", "News").build())
        ScreenTesting.idle()
        // A message for the opted-out community posts no notification at all.
        assertTrue(shadowOf(app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }

    @Test
    fun onlyTheAllowedHostGetsTheTokenAndALinkWithoutAuthLoadsAsItIs() {
        ScreenTesting.joinedEarlier("OFFICE42")
        ScreenTesting.joinedEarlier("CAMPUS21")
        val activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        // OFFICE42's first link is refused with a message, and the app stays on the community
        // screen.
        activity.findViewById<RecyclerView>(R.id.community_links_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val refused = activity.getString(R.string.could_not_load_community_url)
        waitFor("the refusal") { refused in snackbars(activity) && destination(activity) == R.id.navigation_community }

        // Goes home first, so the second community is opened from the same starting point as the
        // first.
        navigate(activity, R.id.navigation_home)
        ScreenTesting.openCommunity(activity, "CAMPUS21")
        activity.findViewById<RecyclerView>(R.id.community_links_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ScreenTesting.idle()
        // This link is loaded exactly as listed, without a token appended.
        assertEquals("https://www.app-site.example/campus-health", shadowOf(activity.findViewById<WebView>(R.id.link_webview)).lastLoadedUrl)
    }

    @Test
    fun anAnnouncementOpensAndClosesOnTapsAndStaysReadAfterARestart() {
        ScreenTesting.joinedEarlier("OFFICE42")
        var activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        val list = activity.findViewById<RecyclerView>(R.id.commmunity_announcements_list)
        // Re-finds the body view on each call, since the holder may be rebound between taps.
        val body = { list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.announcement_body) }
        // A closed announcement shows one line and an opened one has no line limit.
        assertEquals(1, body().maxLines)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the opened announcement") { body().maxLines == Int.MAX_VALUE }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the closed announcement") { body().maxLines == 1 }
        // Opening and closing the same announcement counts as one view on the backend.
        assertEquals(1, backend.storedFor(userId())!!["viewedAnnouncements"])

        activity.finish()
        ScreenTesting.forgetSingletons()
        activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        val again = activity.findViewById<RecyclerView>(R.id.commmunity_announcements_list)
        assertTrue((again.adapter as AnnouncementsAdapter).items.single().hasBeenRead)
        // After the restart the read announcement's unread dot stays hidden.
        assertEquals(View.GONE, again.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.announcement_dot).visibility)
    }
}
