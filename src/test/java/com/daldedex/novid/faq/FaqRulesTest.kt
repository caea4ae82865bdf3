/*
 * Checks how the FAQ screen merges the cached list from prefs with the backend's fresh one, and
 * how it behaves with no backend at all. cache writes FAQ JSON straight into the cachedFaqs pref
 * before launch. headers picks out the rows that hold a headerText view. texts reads only visible
 * views, so a collapsed card shows just its question.
 */
package com.daldedex.novid.faq

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import backend.Backend
import com.daldedex.novid.R
import com.daldedex.novid.communities.ScreenTesting
import com.daldedex.novid.communities.ScreenTesting.launch
import com.daldedex.novid.communities.ScreenTesting.navigate
import com.daldedex.novid.communities.ScreenTesting.texts
import com.daldedex.novid.communities.ScreenTesting.waitFor
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqRulesTest {

    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Entries get sequence numbers 1, 2, … in argument order; questions and headers are pasted
     * into the JSON as they are, so they must contain no quotes or backslashes.
     */
    private fun cache(vararg questionsAndHeaders: Pair<String, String>) {
        val faqs = questionsAndHeaders.mapIndexed { i, (question, header) ->
            """{"question":"$question","answer":"A.","displayOn":"android","headerTitle":"$header","sequenceNumber":${i + 1}}"""
        }
        ScreenTesting.prefs().edit().putString("cachedFaqs", faqs.joinToString(",", "[", "]")).apply()
    }

    /**
     * A header row is any child holding a headerText view; single() requires it to show exactly
     * one visible text.
     */
    private fun headers(list: LinearLayoutCompat) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.headerText) != null }.map { texts(it).single() }

    @Test
    fun aFreshListAfterAnOlderCacheKeepsEveryHeader() {
        // The cached list shows first; its only header is the fresh list's first one.
        cache("What does the app record?" to "Privacy")
        val activity = launch()
        navigate(activity, R.id.navigation_faq)
        val list = activity.findViewById<LinearLayoutCompat>(R.id.faqLayout)
        // This question is only in the backend's list, so its appearance means the fresh list has
        // replaced the cached one.
        waitFor("the fresh list") { "Can I pause the app?" in texts(list) }
        assertEquals(listOf("Privacy", "How it works", "Communities"), headers(list))
    }

    @Test
    fun withoutTheBackendTheCachedFaqsShowAndACardOpensAndClosesOnTap() {
        cache("Who can see my reports?" to "Privacy", "Is it only for iOS?" to "How it works")
        // Stopped before launch, so only the cached list can appear; it is asserted with no wait,
        // which shows the cache is drawn synchronously.
        backend.stop()
        val activity = launch()
        navigate(activity, R.id.navigation_faq)
        val list = activity.findViewById<LinearLayoutCompat>(R.id.faqLayout)
        assertEquals(listOf("Privacy", "Who can see my reports?", "How it works", "Is it only for iOS?"), texts(list))

        // Child 1 is the first card, right after the first header.
        val card = list.getChildAt(1)
        card.performClick()
        assertEquals(listOf("Who can see my reports?", "A."), texts(card))
        val event = Firebase.analytics.loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.SELECT_ITEM, event.name)
        // The item name is the card's question with a fixed prefix, logged as a select-item event.
        assertEquals("Clicked on FAQ card: Who can see my reports?", event.params!!.getString("item_name"))
        card.performClick()
        // A second tap collapses the card, hiding the answer again.
        assertEquals(listOf("Who can see my reports?"), texts(card))
    }
}
