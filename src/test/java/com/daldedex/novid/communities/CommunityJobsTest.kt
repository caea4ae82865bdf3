/*
 * Drives the community screens of MainActivity against a local test Backend, which is started
 * before each test and stopped after it. Tests join through the settings entry field and page
 * through a community's announcements. They also mark an announcement read, toggle a community's
 * notification topic, leave a community and open a survey that needs the user's token. Results are
 * checked in the UI through snackbars, the navigation destination and visible texts. They are also
 * checked on the backend through storedFor(userId()), whose communities entry is compared with a
 * count of joined communities.
 */
package com.daldedex.novid.communities

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.NovidApi
import app.audio.MainActivityViewModel
import app.communities.announcements.AnnouncementsAdapter
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting.destination
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.snackbars
import com.daldedex.novid.communities.ScreenTesting.texts
import com.daldedex.novid.communities.ScreenTesting.userId
import com.daldedex.novid.communities.ScreenTesting.waitFor
import com.daldedex.novid.settings.SettingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    /**
     * Assigned in start before every test; stop shuts it down after each one, so each test gets
     * its own server.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * The backend's count of communities for the current user; the !! fails the test if the
     * backend holds no record for that user.
     */
    private fun joined() = backend.storedFor(userId())!!["communities"]

    @Test
    fun aCodeTypedInSettingsJoinsTheCommunityAndAnUnknownCodeIsNamed() {
        val activity = launch()
        navigate(activity, R.id.navigation_settings)
        val settings = ScreenTesting.shown<SettingsFragment>(activity)
        // Waiting for a result not from cache means the settings state came from the backend
        // before a code is submitted.
        waitFor("the first community load") { settings.viewModel.communitiesState.value?.fromCache == false }
        val field = activity.findViewById<AppCompatEditText>(R.id.communities_entry_field)

        field.setText("NOPE99")
        // Lets the text change settle on the main looper before the click reads the field.
        ScreenTesting.idle()
        activity.findViewById<View>(R.id.communities_entry_submit_button).performClick()
        // The expected message is formatted with the same code, so it must match the snackbar
        // exactly.
        val unknown = activity.getString(R.string.communities_code_does_not_exist_toast_description, "NOPE99")
        waitFor("the error message") { unknown in snackbars(activity) }
        // An unknown code joins nothing.
        assertEquals(0, joined())

        // Lowercase input still joins the community that other tests seed as CAMPUS21.
        field.setText("campus21")
        ScreenTesting.idle()
        activity.findViewById<View>(R.id.communities_entry_submit_button).performClick()
        // A successful join both reaches the backend and returns to the home screen.
        waitFor("the join") { joined() == 1 && destination(activity) == R.id.navigation_home }
        assertTrue(texts(activity.window.decorView).contains("Campus"))
        // Joining records a subscription to the community's topic: S! marks a subscription here
        // and U! an unsubscription.
        assertTrue(ScreenTesting.topicOperations().contains("S!community-campus-2021"))
        // The user attribute lists joined community names in this bracketed form.
        assertEquals("[ Campus ]", Intercom.client().userAttributes["Communities"])
    }

    /**
     * Reads the subjects on the announcements page currently shown by the adapter.
     */
    private fun announcementSubjects(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.commmunity_announcements_list)
        return (list.adapter as AnnouncementsAdapter).items.map { it.subject }
    }

    @Test
    fun theCommunityScreenShowsItsAnnouncementsInPagesOfFive() {
        // Seeds the membership before launch, so the app starts already in the community.
        ScreenTesting.joinedEarlier("CAMPUS21")
        val activity = launch()
        ScreenTesting.openCommunity(activity, "CAMPUS21")
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Campus", "Students and staff of the campus.", "Weekly check-in", "Campus health")))
        assertEquals(listOf("Testing tent open", "Masks in lecture halls", "Flu shots", "Library hours", "Weekly numbers"), announcementSubjects(activity))
        val next = activity.findViewById<View>(R.id.community_announcements_pagination_next)
        val back = activity.findViewById<View>(R.id.community_announcements_pagination_back)
        // The back control is hidden on the first page.
        assertEquals(View.GONE, back.visibility)

        next.performClick()
        ScreenTesting.idle()
        // Seven announcements give a full page of five and a second page of two; next is hidden on
        // the last page.
        assertEquals(listOf("Dining hall", "Survey reminder"), announcementSubjects(activity))
        assertEquals(View.GONE, next.visibility)
        back.performClick()
        ScreenTesting.idle()
        // Going back shows the full first page again.
        assertEquals(5, announcementSubjects(activity).size)
    }

    @Test
    fun tappingAnAnnouncementMarksItReadOnTheBackendAndClearsTheHomeBadge() {
        ScreenTesting.joinedEarlier("OFFICE42")
        val activity = launch()
        // Gets the activity-scoped view model through the app's factory, so it is the instance
        // that drives the home badge.
        val mainViewModel = ViewModelProvider(activity, ScreenTesting.app().helper).get(MainActivityViewModel::class.java)
        val homeTab = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_home)
        waitFor("the unread badge") { mainViewModel.unreadAnnouncements.value == true }
        // The drawable resource the tab icon was created from tells the dotted icon from the plain
        // one.
        assertEquals(R.drawable.home_dot, shadowOf(homeTab.icon).createdFromResId)

        ScreenTesting.openCommunity(activity, "OFFICE42")
        val list = activity.findViewById<RecyclerView>(R.id.commmunity_announcements_list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // One tap gives one viewed announcement on the backend, and the badge clears only once the
        // view model's flag turns false.
        waitFor("the read mark") { backend.storedFor(userId())!!["viewedAnnouncements"] == 1 && mainViewModel.unreadAnnouncements.value == false }
        assertEquals(R.drawable.home, shadowOf(homeTab.icon).createdFromResId)
        // OFFICE42 has a single announcement, which is now marked read.
        assertTrue((list.adapter as AnnouncementsAdapter).items.single().hasBeenRead)
    }

    @Test
    fun theNotificationSwitchLeavesAndRejoinsTheTopic() {
        ScreenTesting.joinedEarlier("OFFICE42")
        val activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        val switch = activity.findViewById<Switch>(R.id.community_disable_notifications_switch)
        // The switch disables notifications, so it starts unchecked for a freshly joined
        // community.
        assertFalse(switch.isChecked)

        switch.isChecked = true
        // Only the latest operation is checked, since the earlier list may hold subscriptions made
        // at start.
        waitFor("the unsubscription") { ScreenTesting.topicOperations().lastOrNull() == "U!community-office-42" }
        switch.isChecked = false
        waitFor("the subscription") { ScreenTesting.topicOperations().lastOrNull() == "S!community-office-42" }
    }

    @Test
    fun leaveRemovesTheCommunityOnTheBackendAndGoesBack() {
        ScreenTesting.joinedEarlier("OFFICE42")
        val activity = launch()
        ScreenTesting.openCommunity(activity, "OFFICE42")
        activity.findViewById<View>(R.id.community_leave_button).performClick()
        // Lets the confirmation dialog appear before its positive button is clicked.
        ScreenTesting.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val left = activity.getString(R.string.community_page_toast_removing_complete)
        waitFor("the message") { left in snackbars(activity) }
        // Leaving both clears the backend count and returns to the home screen.
        waitFor("the leave") { joined() == 0 && destination(activity) == R.id.navigation_home }
    }

    @Test
    fun aSurveyThatNeedsAuthLoadsWithTheUsersToken() {
        ScreenTesting.joinedEarlier("CAMPUS21")
        // Fetches the user's token directly with the stored password; runBlocking is needed
        // because the call suspends.
        val token = runBlocking { NovidApi.instance.getToken(userId(), ScreenTesting.prefs().getString("password", null)).data }
        val activity = launch()
        ScreenTesting.openCommunity(activity, "CAMPUS21")
        activity.findViewById<RecyclerView>(R.id.community_surveys_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ScreenTesting.idle()
        // Tapping a survey opens the in-app link screen rather than an external browser.
        assertEquals(R.id.navigation_community_link, destination(activity))
        val webView = activity.findViewById<WebView>(R.id.link_webview)
        waitFor("the page") { shadowOf(webView).lastLoadedUrl != null }
        // The loaded page must carry the same token plus the os and version query parameters.
        assertEquals("https://surveys.website.example/campus/check-in?token=$token&os=android&version=5.2.0", shadowOf(webView).lastLoadedUrl)
    }
}
