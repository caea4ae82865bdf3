/*
 * Drives MainActivity's home screen under Robolectric against the backend replacement, with
 * HomeRule resetting the app's singletons and registering the user before each test. Each test
 * seeds state first: interactions saved on the phone or stored only on the backend, backend
 * content, preferences, shadowed Bluetooth. Only then does it launch the activity, because the
 * screen reads that state as it starts. Loading runs on other threads, so assertions poll with
 * idleUntil until the views settle and then check counts, bar values, visibility, navigation
 * destinations or dialogs.
 */
package com.daldedex.novid.home

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.NovidApi
import app.nearby.ScanController
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.home.HomeRule.Companion.bluetooth
import com.daldedex.novid.home.HomeRule.Companion.ultrasound
import com.daldedex.novid.home.views.interactions.barpopup.InteractionsChartBreakdownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.runBlocking
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val home = HomeRule()

    /**
     * The bars run oldest day first, so index 6 is today and index 4 is two days ago.
     */
    private fun barValues(activity: MainActivity) = home.bars(activity).map { it.value.text.toString() }

    @Test
    fun homeShowsTodaysCountsAndSevenBarsFromPhoneAndBackend() {
        home.registeredUser()
        // On the phone today: "a" for 20 minutes (prolonged), "b" for one (brief).
        home.savedOnPhone(ultrasound("a", 600))
        home.savedOnPhone(ultrasound("a", 600))
        home.savedOnPhone(ultrasound("b", 60))
        // Only on the backend: a Bluetooth interaction two days ago, with a phone met twice that day.
        home.storedOnBackend(bluetooth("c", 60, daysAgo = 2))
        home.storedOnBackend(bluetooth("c", 60, daysAgo = 2))

        val activity = home.launch()
        assertEquals(R.id.navigation_home, home.destination(activity))
        // Today's bar is 2 for the two phones "a" and "b"; index 4 is 1 because both backend
        // records two days ago are with the same phone "c", which counts once.
        home.idleUntil { barValues(activity) == listOf("0", "0", "0", "0", "1", "0", "2") }
        // Brief and prolonged are counted by phone: "b" alone is brief and "a" alone is prolonged,
        // so each shows 1.
        assertEquals("1", home.text(activity, R.id.daily_brief_interaction_count))
        assertEquals("1", home.text(activity, R.id.prolonged_interaction_count))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.interactions_card_container).visibility)
    }

    @Test
    fun barTapOpensThatDaysBreakdownWhichPagesAndCloses() {
        home.registeredUser()
        home.storedOnBackend(bluetooth("c", 60, daysAgo = 2))
        home.storedOnBackend(ultrasound("d", 60, daysAgo = 1))
        val activity = home.launch()
        home.idleUntil { barValues(activity) == listOf("0", "0", "0", "0", "1", "1", "0") }

        // Bar 4 is two days ago, where the Bluetooth interaction with "c" lies.
        home.bars(activity)[4].performClick()
        home.idle()
        assertEquals(R.id.interactions_chart_breakdown, home.destination(activity))
        // The breakdown is the newest child fragment of the nav host, since the tap navigated to
        // it.
        val dialog = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.last() as InteractionsChartBreakdownFragment
        val view = dialog.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // The breakdown loads its counts after it opens, so the test waits for the Bluetooth count
        // of that day.
        home.idleUntil { text(R.id.bluetoothBriefCount) == "1" }
        assertEquals(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(LocalDate.now().minusDays(2)),
            text(R.id.chart_breakdown_header))
        assertEquals("0", text(R.id.ultrasoundBriefCount))

        val next = view.findViewById<View>(R.id.chart_breakdown_date_next_button)
        // Next moves one day forward, to yesterday, where only the ultrasound interaction with "d"
        // lies.
        next.performClick()
        home.idleUntil { text(R.id.ultrasoundBriefCount) == "1" }
        assertEquals("0", text(R.id.bluetoothBriefCount))
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        // A second step reaches today, which the header names with the today string rather than a
        // date. With no later day, next turns invisible while back stays visible.
        home.idleUntil { text(R.id.chart_breakdown_header) == activity.getString(R.string.today) }
        assertEquals(View.INVISIBLE, next.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.chart_breakdown_date_back_button).visibility)

        view.findViewById<View>(R.id.interactionsChartCloseButton).performClick()
        home.idle()
        assertEquals(R.id.navigation_home, home.destination(activity))
    }

    @Test
    fun pullToRefreshFetchesFromTheBackendAndEndsTheSpinnerEachTime() {
        home.registeredUser()
        val activity = home.launch()
        // No interactions yet: the card shows the chart's fallback text.
        home.idleUntil { activity.findViewById<View>(R.id.interactions_card_container).visibility == View.VISIBLE }
        // With nothing recorded, the chart draws no bars.
        assertTrue(home.bars(activity).isEmpty())
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The private listener is read by reflection so the test can call onRefresh itself;
        // setting isRefreshing first shows the spinner the way a swipe would, so the test can see
        // the screen hide it again.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        for (count in 1..2) {
            // Each round stores a new phone today, "p1" and then "p2", so after a refresh today's
            // bar must read 1 and then 2.
            home.storedOnBackend(bluetooth("p$count", 60))
            refresh.isRefreshing = true
            (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            home.idleUntil { barValues(activity).lastOrNull() == "$count" }
            // The spinner must stop after every refresh, not just the first.
            home.idleUntil { !refresh.isRefreshing }
        }
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun newerVersionOnTheBackendShowsTheUpdateButton() {
        home.registeredUser()
        // 10 must rank above 2 for this to count as newer than the installed version; compared as
        // text, 5.10.0 would sort before 5.2.0.
        home.backendContent("version")["android"] = "5.10.0"
        val activity = home.launch()
        home.idleUntil { activity.findViewById<View>(R.id.updateButton).visibility == View.VISIBLE }
    }

    @Test
    fun newPrivacyPolicyOnTheBackendOpensThePermissionDialog() {
        home.registeredUser()
        // The backend's policy id now differs from the one registeredUser marked accepted.
        home.backendContent("privacyPolicy")["id"] = "privacy-2022-01-01"
        home.cachedFcmToken("fcm-token-1")
        val activity = home.launch()
        home.idleUntil { home.destination(activity) == R.id.navigation_permission_error }
    }

    @Test
    fun acceptedPolicyShowsTheBackendsLinkAndAMissingResearchAgreementOpensTheDialog() {
        home.registeredUser()
        home.cachedFcmToken("fcm-token-1")
        val first = home.launch()
        val link = first.findViewById<TextView>(R.id.remote_trigger_button)
        home.idleUntil { link.visibility == View.VISIBLE }
        // The link and its text come from the backend's content once the checks at start have
        // passed.
        assertEquals("How your data is used", link.text.toString())
        assertEquals(R.id.navigation_home, home.destination(first))

        // Without the research agreement flag, the next launch takes the user to the permission
        // dialog even though the policy is accepted.
        home.prefs.edit().remove("20210901-irb-survey").apply()
        val second = home.launch()
        home.idleUntil { home.destination(second) == R.id.navigation_permission_error }
    }

    @Test
    fun bluetoothOffAndSnoozedScanningShowCardsThatRestartAndReenable() {
        home.registeredUser()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Bluetooth is off, scanning is set with a null end time, and the kill switch is on; each
        // is set before launch so the screen reads it as it starts.
        shadowOf(adapter).setEnabled(false)
        ScanController.getInstance(home.app).setScanningUntil(null)
        home.prefs.edit().putBoolean("com.daldedex.novid.SHAREDPREF_KEY_KILL_SWITCH", true).apply()
        val activity = home.launch()
        home.idleUntil { activity.findViewById<View?>(R.id.bluetooth_restart_layout)?.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.home_restart_bluetooth_not_enabled_description_android),
            home.text(activity, R.id.restart_bt_description))
        val reenableCard = activity.findViewById<View>(R.id.enable_novid_layout)
        assertEquals(View.VISIBLE, reenableCard.visibility)

        // While the kill switch is on, re-enabling does nothing.
        activity.findViewById<View>(R.id.enable_novid_button).performClick()
        home.idle()
        // The re-enable card is still shown, so the click changed nothing while the kill switch
        // was on.
        assertEquals(View.VISIBLE, reenableCard.visibility)
        home.prefs.edit().putBoolean("com.daldedex.novid.SHAREDPREF_KEY_KILL_SWITCH", false).apply()
        activity.findViewById<View>(R.id.enable_novid_button).performClick()
        // With the kill switch cleared, the same click hides the card.
        home.idleUntil { reenableCard.visibility == View.GONE }

        activity.findViewById<View>(R.id.restart_bt_button).performClick()
        home.idle()
        // The restart button turns the adapter on and relabels itself as pressed.
        assertTrue(adapter.isEnabled)
        assertEquals(activity.getString(R.string.home_restart_bluetooth_button_pressed_android), home.text(activity, R.id.restart_bt_button))
    }

    @Test
    fun joinedCommunityShowsInItsRowAndATapOpensIt() {
        home.registeredUser()
        // The user joins the community through the API before launch, so the home screen's first
        // load already lists it.
        runBlocking { NovidApi.instance.addCommunity("CAMPUS21", home.userId, home.prefs.getString("password", null)) }
        val activity = home.launch()
        val row = activity.findViewById<RecyclerView>(R.id.community_thumbnails_recyclerview)
        home.idleUntil { row.childCount == 1 }
        // The row shows the name the backend returns for this code.
        assertEquals("Campus", row.getChildAt(0).findViewById<TextView>(R.id.community_thumbnail_name).text.toString())
        // The label for no communities gives way to the row.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_communities).visibility)
        row.getChildAt(0).performClick()
        home.idle()
        // Tapping the community's thumbnail opens the community screen.
        assertEquals(R.id.navigation_community, home.destination(activity))
    }
}
