/*
 * Checks the network chart repository's two sources of data: a fetch from the backend, which is
 * published in chartState and written to the prefs, and that cached copy, which a new repository
 * over the same app reads when it is constructed. The second test checks that a refused fetch
 * publishes the error with no data and leaves the cache alone, and that a cache that cannot be
 * parsed yields no data and is removed. Before each test a NetworkCardScreen is registered, and it
 * is stopped after.
 */
package com.daldedex.novid.home.views.network

import app.chart.network.NetworkChartRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chart data behind the card: the backend's answer, its cache in the prefs, and failures. */
@RunWith(RobolectricTestRunner::class)
class NetworkChartDataTest {

    /**
     * The prefs key that holds the cached chart data; the tests read it and overwrite it directly.
     */
    private val key = "novid.networkChartData"
    private lateinit var screen: NetworkCardScreen

    @Before
    fun setUp() {
        screen = NetworkCardScreen().registered()
    }

    @After
    fun tearDown() {
        screen.stop()
    }

    @Test
    fun answerIsPublishedCachedAndReadAtTheNextStart() = runBlocking<Unit> {
        val repository = NetworkChartRepository.getInstance(screen.app)
        repository.updateNetworkChartData()
        val answer = repository.chartState.value
        assertFalse(answer.fromCache)
        // The backend's answer holds three charts in this order, and fromCache is false because it
        // came from the fetch.
        assertEquals(listOf("network", "campus", "office"), answer.data!!.layout.map { it.chartId })

        // A second instance built with the constructor, not the singleton, stands for the next app
        // start, so its state comes from the cache and has the same layout and frames.
        val nextStart = NetworkChartRepository(screen.app).chartState.value
        assertTrue(nextStart.fromCache)
        assertEquals(answer.data!!.layout, nextStart.data!!.layout)
        assertEquals(answer.data!!.frames, nextStart.data!!.frames)
    }

    @Test
    fun refusedAnswerKeepsTheCacheAndABrokenCacheIsDropped() = runBlocking<Unit> {
        val repository = NetworkChartRepository.getInstance(screen.app)
        repository.updateNetworkChartData()
        // A snapshot of the cached string, taken so it can be compared after the refused fetch.
        val cached = screen.prefs.getString(key, null)

        // With the wrong password stored, the next fetch fails with 401. The error carries no
        // data, and the cache keeps exactly the string from the earlier fetch.
        screen.prefs.edit().putString("password", "not the password").commit()
        repository.updateNetworkChartData()
        assertEquals(401, repository.chartState.value.error?.code)
        assertNull(repository.chartState.value.data)
        assertEquals(cached, screen.prefs.getString(key, null))

        // A truncated JSON array that cannot be parsed. A fresh repository reading it publishes no
        // data and removes the key from the prefs.
        screen.prefs.edit().putString(key, "{\"layout\": [").commit()
        assertNull(NetworkChartRepository(screen.app).chartState.value.data)
        assertFalse(screen.prefs.contains(key))
    }
}
