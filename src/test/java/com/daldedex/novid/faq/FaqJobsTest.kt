/*
 * Checks the FAQ screen against the in-process backend: it opens the screen with an item to jump
 * to, waits for the backend's list, and compares the visible texts in layout order. The jumped-to
 * item is the only one expanded, and the list is also written to prefs as the cache that
 * FaqRulesTest seeds by hand.
 */
package com.daldedex.novid.faq

import android.widget.ScrollView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import backend.Backend
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.texts
import com.daldedex.novid.communities.ScreenTesting.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqJobsTest {

    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theFaqScreenShowsTheBackendsFaqsUnderHeadersAndJumpsToTheAskedItem() {
        val activity = launch()
        // The bundle asks the screen to jump to item 5; the screen expands that item and scrolls
        // to it.
        navigate(activity, R.id.navigation_faq, bundleOf("com.novid.actions.ACTION_JUMP_TO_FAQ_ITEM" to 5))
        val list = activity.findViewById<LinearLayoutCompat>(R.id.faqLayout)
        // The FAQs arrive from the backend off the main thread, so the test waits for the first
        // row rather than reading the list at once.
        waitFor("the FAQs") { list.childCount > 0 }
        assertEquals(listOf(
            "Privacy", "What does the app record?", "Who can see my reports?",
            "How it works", "Why does the app use the microphone?",
            "Can I pause the app?", "Yes. In the settings screen, turn on Disable and choose for how long.",
            "Communities", "How do I join a community?"), texts(list))
        val scrollView = activity.findViewById<ScrollView>(R.id.scrollView)
        // Robolectric draws no frames, so the smooth scroll is stepped here as drawing would.
        waitFor("the jump") { scrollView.computeScroll(); scrollView.scrollY > 0 }
        // The fetched list is also stored under cachedFaqs, so the next opening can show it before
        // the backend answers.
        assertTrue(ScreenTesting.prefs().getString("cachedFaqs", "")!!.contains("Can I pause the app?"))
    }
}
