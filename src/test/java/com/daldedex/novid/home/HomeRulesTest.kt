/*
 * Checks two rules the home screen relies on, both against the backend replacement that HomeRule
 * starts for each test: the shared interactions repository skips a repeated backend fetch unless
 * forced, and the update button shows only for a version the code ranks above the installed one.
 */
package com.daldedex.novid.home

import app.home.HomeViewModel
import app.home.data.HomeDatabaseRepository
import app.interactions.InteractionsSharedRepository
import com.daldedex.novid.home.HomeRule.Companion.bluetooth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the home screen: how often the backend's counts are fetched, the version gate. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    @get:Rule
    val home = HomeRule()

    @Test
    fun backendCountsAreFetchedAtMostEveryFifteenMinutesUnlessForced() {
        val repository = InteractionsSharedRepository.getInstance(home.app)
        // Takes the last entry of the daily stats as today's, so only interactions dated today
        // move this count.
        fun today() = repository.dailyStatsFlow.value!!.last().totalInteractions
        runBlocking { repository.updateDailyInteractions(false) }
        assertEquals(0, today())

        home.storedOnBackend(bluetooth("c", 60))
        runBlocking { repository.updateDailyInteractions(false) }
        // The unforced update just before has already fetched, so this one skips the backend and
        // the new interaction stays uncounted; only the forced call below fetches it and today's
        // count becomes 1.
        assertEquals(0, today())
        runBlocking { repository.updateDailyInteractions(true) }
        assertEquals(1, today())
    }

    @Test
    fun updateButtonOnlyForAVersionNewerThanTheInstalledOne() {
        // Each pair is a backend version and whether the button should show; 5.2.1 counting as
        // newer while 5.2.0 and 5.2 do not places the installed version at or above 5.2.0 and
        // below 5.2.1.
        for ((version, newer) in listOf("5.2.0" to false, "5.1.10" to false, "5.2" to false, "5.3.0-beta" to false, "5.2.1" to true, "6.0.0" to true)) {
            home.backendContent("version")["android"] = version
            // A fresh view model for each version, so each one reads the changed content;
            // visibilityLive stays null until that check answers.
            val viewModel = HomeViewModel(HomeDatabaseRepository(home.app))
            home.idleUntil { viewModel.visibilityLive.value != null }
            assertEquals(version, newer, viewModel.visibilityLive.value)
        }
    }
}
