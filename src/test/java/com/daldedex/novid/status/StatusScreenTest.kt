/*
 * Tests the status tab under Robolectric against the in-process Backend: the log of the user's
 * reports, the status buttons, each button's web page, pull-to-refresh and the offline case.
 * Reports are sent with StatusTesting.submit before or after the screen opens, and the backend
 * builds the log entries from them. Because the backend answers on other threads, views are polled
 * with idleUntil until their child counts settle. A button's page lives in the fragment's
 * sectionWebViews map; tapping a button swaps the refresh layout for the web view container, and
 * the back arrow or a #done URL swaps them back.
 */
package com.daldedex.novid.status

import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Backend
import com.daldedex.novid.R
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.status.StatusTesting.idle
import com.daldedex.novid.status.StatusTesting.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatusScreenTest {

    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StatusTesting.startBackend()
        // Every test runs as a registered user past onboarding with all permissions granted.
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun statusTabShowsTheLogAndButtonsAndAButtonOpensItsPageWithTheToken() {
        // The positive report is sent before launch, so the first log fetch already returns one
        // entry.
        assertEquals(200, StatusTesting.submit(ReportJson("positive", isDebugBuild = true)))
        val activity = StatusTesting.launch()
        val fragment = StatusTesting.openStatus(activity)
        val view = fragment.requireView()
        val log = view.findViewById<LinearLayoutCompat>(R.id.statusLogLayout)
        val buttons = view.findViewById<LinearLayoutCompat>(R.id.statusButtonsLayout)
        // Waits for both fetches: one log entry and two status buttons.
        idleUntil { log.childCount == 1 && buttons.childCount == 2 }
        assertEquals("Positive report sent", log.getChildAt(0).findViewById<TextView>(R.id.status_log_item_title).text.toString())
        // An entry opens its description on a tap.
        val description = log.getChildAt(0).findViewById<View>(R.id.status_log_item_description)
        assertEquals(View.GONE, description.visibility)
        log.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, description.visibility)
        assertEquals("Find a testing site", buttons.getChildAt(0).findViewById<TextView>(R.id.status_button_title).text.toString())

        // The button's page is loaded with the user's token, and shown on a tap.
        val token = StatusTesting.token()
        // The testing-sites page is loaded in the background before any tap, which is why its URL
        // can be checked first.
        val webView = fragment.sectionWebViews["testing-sites"]!!
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        // The URL carries the token the backend gave this user, then os=android.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://www.app-site.example/testing?token=$token&os=android"))
        buttons.getChildAt(0).performClick()
        idle()
        // The page replaces the status content: the refresh layout is hidden and the web view
        // container shown.
        assertEquals(View.GONE, fragment.refreshLayout!!.visibility)
        assertEquals(View.VISIBLE, fragment.webViewContainer!!.visibility)
        assertEquals(View.VISIBLE, webView.visibility)

        // The toolbar's back arrow leads back to the status screen, the page kept for the next tap.
        val toolbar = activity.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        idle()
        assertEquals(View.VISIBLE, fragment.refreshLayout!!.visibility)
        // The page is made INVISIBLE, not GONE, and stays in sectionWebViews, so the next tap
        // shows it again without loading.
        assertEquals(View.INVISIBLE, webView.visibility)
        assertEquals(R.id.navigation_status, StatusTesting.destination(activity))
        buttons.getChildAt(0).performClick()
        idle()
        assertEquals(View.VISIBLE, webView.visibility)

        // The page ends itself with "#done": the status screen comes back.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://www.app-site.example/testing#done", false)
        idle()
        assertEquals(View.VISIBLE, fragment.refreshLayout!!.visibility)
        assertTrue(fragment.sectionWebViews.isEmpty())
    }

    @Test
    fun pullToRefreshFetchesTheLogAgain() {
        val activity = StatusTesting.launch()
        val fragment = StatusTesting.openStatus(activity)
        val log = fragment.requireView().findViewById<LinearLayoutCompat>(R.id.statusLogLayout)
        // With no reports the fallback title is shown and the log has no entries.
        idleUntil { fragment.requireView().findViewById<View>(R.id.status_fallback_title).visibility == View.VISIBLE }
        assertEquals(0, log.childCount)

        // This report is sent after the first fetch, so it appears only once the log is fetched
        // again.
        assertEquals(200, StatusTesting.submit(ReportJson("negative", isDebugBuild = true)))
        val refresh = fragment.refreshLayout!!
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read; calling onRefresh runs what a pull would start.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { log.childCount == 1 }
        // A negative report is shown in the log as Recovery reported.
        assertEquals("Recovery reported", log.getChildAt(0).findViewById<TextView>(R.id.status_log_item_title).text.toString())
    }

    @Test
    fun offlineAButtonShowsTheNoInternetCell() {
        val activity = StatusTesting.launch()
        val fragment = StatusTesting.openStatus(activity)
        val buttons = fragment.requireView().findViewById<LinearLayoutCompat>(R.id.statusButtonsLayout)
        idleUntil { buttons.childCount == 2 }
        // A null active network makes the app see itself offline when the button is tapped.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        buttons.getChildAt(0).performClick()
        // The no-internet cell is shown in place of the page, and the status content stays hidden.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.no_internet_cell).visibility)
        assertEquals(View.GONE, fragment.refreshLayout!!.visibility)
    }
}
