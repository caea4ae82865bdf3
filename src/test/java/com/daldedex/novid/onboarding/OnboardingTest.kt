/*
 * Drives onboarding in MainActivity from start to finish under Robolectric, against the in-process
 * backend that OnboardingTesting sets up. The tests tap the dialog's pages and answer permission
 * requests the way the system would. The cases cover a full first run to home, declining the
 * research agreement, a join-community link, the how-it-works replay without onboarding's side
 * effects, refusing the microphone, and the FAQ links. Each test gets its own OnboardingTesting:
 * its constructor resets the singletons, starts the backend and registers the user, and stop()
 * shuts it down after the test.
 */
package com.daldedex.novid.onboarding

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.RECORD_AUDIO
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.OnboardingPageType.ALL_DONE
import app.onboarding.OnboardingPageType.ANDROID_11_PERMISSIONS
import app.onboarding.OnboardingPageType.HOW_IT_WORKS_DONE
import app.onboarding.OnboardingPageType.INTRO
import app.onboarding.OnboardingPageType.LOC_PERMISSIONS
import app.onboarding.OnboardingPageType.MIC_PERMISSIONS
import app.onboarding.OnboardingPageType.PRIVACY
import app.onboarding.OnboardingPageType.RESEARCH_AGREEMENT
import app.onboarding.OnboardingPageType.WELCOME
import com.daldedex.novid.R
import com.daldedex.novid.bluetooth.BluetoothService
import com.daldedex.novid.webpage.WebPageActivity
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * JUnit creates a new test class instance for each test, so each test gets a new backend and
     * freshly reset singletons.
     */
    private val t = OnboardingTesting()

    @After
    fun stop() = t.stop()

    /**
     * The dialog's pager. Its isUserInputEnabled shows whether swiping between pages is allowed.
     */
    private val pager get() = t.dialog.requireView().findViewById<ViewPager2>(R.id.viewPager)

    @Test
    fun newUserRunsThroughOnboardingToHome() {
        // The empty message is unpublished before the listener subscribes. Finding it later
        // therefore points to the onboarding run having published it.
        val empty = Message(ByteArray(0))
        val nearby = Nearby.getMessagesClient(t.app).apply { unpublish(empty) }
        val found = mutableListOf<Message>()
        val listener = object : MessageListener() {
            override fun onFound(message: Message) { found += message }
        }
        nearby.subscribe(listener)
        t.launch()
        assertEquals(R.id.navigation_onboarding, t.navController.currentDestination!!.id)
        t.tapThrough(WELCOME, INTRO, PRIVACY)
        assertEquals(MIC_PERMISSIONS, t.page.pageType)
        // On a permission page, swiping is locked until the request is answered.
        assertFalse(pager.isUserInputEnabled)
        // Each granted permission moves the pager to the next page, and once background location
        // is answered, swiping is allowed again.
        t.tapAndAnswer(true, RECORD_AUDIO)
        assertEquals(LOC_PERMISSIONS, t.page.pageType)
        t.tapAndAnswer(true, ACCESS_FINE_LOCATION)
        assertEquals(ANDROID_11_PERMISSIONS, t.page.pageType)
        t.tapAndAnswer(true, ACCESS_BACKGROUND_LOCATION)
        assertTrue(pager.isUserInputEnabled)
        t.tapThrough(RESEARCH_AGREEMENT)
        assertEquals(ALL_DONE, t.page.pageType)
        // The agreement answer reaches the backend through background work, so the test waits for
        // the stored value, where 1 means accepted.
        t.idleUntil { t.stored("agreement 20210901-irb-survey") == 1 }
        assertTrue(t.prefs.getBoolean("finishedOnboarding", false))
        assertTrue(empty in found)
        nearby.unsubscribe(listener)
        t.tap(R.id.buttonPrimary)
        // The last page's primary button starts BluetoothService and goes to the home screen.
        assertEquals(BluetoothService::class.java.name, shadowOf(t.app).nextStartedService.component!!.className)
        assertEquals(R.id.navigation_home, t.navController.currentDestination!!.id)
    }

    @Test
    fun declinedAgreementIsHeldByTheBackend() {
        // With all permissions already granted, the permission pages move on with a plain tap, so
        // tapThrough can pass them without answering any requests.
        t.grantAll()
        t.launch()
        t.tapThrough(WELCOME, INTRO, PRIVACY, MIC_PERMISSIONS, LOC_PERMISSIONS, ANDROID_11_PERMISSIONS)
        // The secondary button declines the agreement. The backend stores 0, yet onboarding still
        // counts as finished.
        t.tap(R.id.buttonSecondary)
        assertEquals(ALL_DONE, t.page.pageType)
        t.idleUntil { t.stored("agreement 20210901-irb-survey") == 0 }
        assertTrue(t.prefs.getBoolean("finishedOnboarding", false))
    }

    @Test
    fun joinLinkJoinsItsCommunityDuringOnboarding() {
        t.grantAll()
        t.launch("https://www.app-site.example/?type=joinCommunity&community=CAMPUS21")
        // The community from the link is joined in the background before any page is tapped.
        t.idleUntil { t.stored("communities") == 1 }
        t.tapThrough(WELCOME, INTRO, PRIVACY, MIC_PERMISSIONS, LOC_PERMISSIONS, ANDROID_11_PERMISSIONS, RESEARCH_AGREEMENT)
        // The final page names the joined community, and the decline button is hidden.
        assertTrue(t.view<TextView>(R.id.textDescription).text.contains("Campus"))
        assertEquals(View.GONE, t.view<View>(R.id.buttonSecondary).visibility)
    }

    @Test
    fun howItWorksPagesThroughWithoutTheOnboardingEffects() {
        t.grantAll()
        // With onboarding already finished, the launch lands on home. Clearing the started
        // services afterwards means any later service start came from the replay.
        t.prefs.edit().putBoolean("finishedOnboarding", true).commit()
        t.launch()
        shadowOf(t.app).clearStartedServices()
        t.activity.findViewById<View>(R.id.home_howitworks).performClick()
        t.idleUntil { true }
        // The replay ends on HOW_IT_WORKS_DONE instead of the agreement and goes back home. It
        // starts no service and stores no agreement record.
        t.tapThrough(WELCOME, INTRO, PRIVACY, MIC_PERMISSIONS, LOC_PERMISSIONS, ANDROID_11_PERMISSIONS, HOW_IT_WORKS_DONE)
        assertEquals(R.id.navigation_home, t.navController.currentDestination!!.id)
        assertNull(shadowOf(t.app).nextStartedService)
        assertNull(t.stored("agreement 20210901-irb-survey"))
        // the status screen's button opens the same mode
        t.activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_status
        t.idleUntil { true }
        t.activity.findViewById<View>(R.id.home_howitworks).performClick()
        t.idleUntil { true }
        // The dialog opened from the status screen runs in multipage mode as well.
        assertTrue(t.dialog.viewModel.multipage)
    }

    @Test
    fun micRefusedOnceStaysAndRefusedForGoodMovesOnWithoutUltrasound() {
        t.launch()
        t.tapThrough(WELCOME, INTRO, PRIVACY)
        // While the rationale should still be shown, a denial counts as a refusal for now: the
        // page stays and swiping stays locked.
        shadowOf(t.app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        t.tapAndAnswer(false, RECORD_AUDIO)
        assertEquals(MIC_PERMISSIONS, t.page.pageType)
        assertFalse(pager.isUserInputEnabled)
        // Once no rationale is due, a denial counts as final. The dialog moves on and writes false
        // to the ultrasound setting, whose read default here is true.
        shadowOf(t.app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false)
        t.tapAndAnswer(false, RECORD_AUDIO)
        assertEquals(LOC_PERMISSIONS, t.page.pageType)
        assertFalse(t.prefs.getBoolean("com.daldedex.novid.SHAREDPREF_KEY_USE_ULTRASOUND", true))
        // back steps one page back
        t.dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        t.idleUntil { true }
        assertEquals(MIC_PERMISSIONS, t.page.pageType)
    }

    @Test
    fun faqLinksOpenTheWebPageAndTheFaqScreen() {
        t.launch()
        t.grantAll()
        t.tapThrough(WELCOME, INTRO)
        // On the privacy page, the secondary button starts WebPageActivity. That activity is then
        // built from the captured intent to check which URL it loads, that the close button
        // finishes it, and the analytics event it logs.
        t.tap(R.id.buttonSecondary)
        val intent = shadowOf(t.activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        assertEquals("https://www.app-site.example/faq", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        web.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(web.isFinishing)
        assertEquals("Closed FAQ Web Page in Onboarding", web.firebaseAnalytics!!.loggedEvents.last().params!!.getString("item_name"))

        // from the status screen's "how it works", and back again
        t.prefs.edit().putBoolean("finishedOnboarding", true).commit()
        t.launch()
        t.activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_status
        t.idleUntil { true }
        t.activity.findViewById<View>(R.id.home_howitworks).performClick()
        t.idleUntil { true }
        t.tapThrough(WELCOME, INTRO, PRIVACY, MIC_PERMISSIONS, LOC_PERMISSIONS, ANDROID_11_PERMISSIONS)
        // In the replay from the status screen, the same kind of link goes to the in-app FAQ
        // screen instead, and back returns to status.
        t.tap(R.id.buttonSecondary)
        assertEquals(R.id.navigation_faq, t.navController.currentDestination!!.id)
        t.activity.onBackPressedDispatcher.onBackPressed()
        t.idleUntil { true }
        assertEquals(R.id.navigation_status, t.navController.currentDestination!!.id)
    }
}
