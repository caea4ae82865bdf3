/*
 * Checks the local interaction and VelvaZo tables against the periodic sync, with HomeRule
 * supplying the app, its prefs and the backend's per-kind counts. DAO reads go through the sync's
 * scheduler thread, and uploads are forced by running InteractionUploadTask there once. Setting
 * the kill switch on NovidApi makes uploads fail, and each test that sets it turns it off again
 * before its last pass. Rows written by storedAt carry their time as a string at offset zero,
 * which the day-range test depends on.
 */
package app.prefs

import app.analytics.InteractionSync
import app.analytics.InteractionUploadTask
import app.analytics.NovidApi
import app.audio.DeviceUtils
import app.data.interaction.Interaction
import app.interactions.InteractionsSharedRepository
import com.daldedex.novid.home.HomeRule
import com.daldedex.novid.home.HomeRule.Companion.ultrasound
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.temporal.ChronoUnit
import java.util.TimeZone
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    @get:Rule
    val home = HomeRule()

    private val database get() = LocalDatabase.getInstance(home.app)
    private val interactions get() = database.interactionDatabase.interactionDao()
    private val alterEgos get() = database.velvaZoDatabase.velvaZoDao()

    /** Runs on the sync's own thread, as Room refuses blocking queries on the main thread. */
    private fun <T> onSyncThread(block: () -> T): T =
        InteractionSync.getInstance(home.app).scheduler.submit<T>(block).get()

    /** One pass of the sync the Bluetooth service schedules every 15 minutes. */
    private fun syncPass() = onSyncThread { InteractionUploadTask(InteractionSync.getInstance(home.app)).run() }

    private fun storedAt(time: OffsetDateTime) = runBlocking {
        // The time is moved to offset zero before being stored as text, so 00:30 at +10:00 is kept
        // as 14:30Z of the day before.
        interactions.insert(Interaction(0L, time.withOffsetSameInstant(ZoneOffset.UTC).toString(), ultrasound("x", 60).toJson(), false, null))
    }

    @Test
    fun savedInteractionIsReadInItsDayAndUploadedBySync() {
        val repository = InteractionsSharedRepository.getInstance(home.app)
        home.savedOnPhone(ultrasound("other-phone", 300))
        assertEquals(1, repository.summaryFlow.value!!.totalInteractions)
        val dayStart = OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS)
        // The saved interaction falls between local midnight and the next one, and it shows in
        // both the summary and the raw range query.
        assertEquals(1, runBlocking { interactions.getInRange(dayStart.toString(), dayStart.plusDays(1).toString()) }.size)

        syncPass()
        assertEquals(1, home.stored["interactions"])
        assertEquals(0, onSyncThread { interactions.getAll().size })
    }

    @Test
    fun dailyAlterEgoIsCreatedOnceUploadedAndMarked() {
        val first = DeviceUtils.getOrCreateVelvaZo(database, home.prefs)
        // A second call on the same day returns the same VelvaZo, and the upload then happens
        // without a sync pass being run here.
        assertEquals(first, DeviceUtils.getOrCreateVelvaZo(database, home.prefs))
        home.await { home.stored["alterEgos"] == 1 }
        home.await { onSyncThread { alterEgos.getAll().isEmpty() } }
    }

    @Test
    fun dayRangeIsTheLocalDayThoughRowsAreStoredInUtc() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"))
        try {
            val dayStart = OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS)
            // At +10:00, 00:30 today is 14:30Z and 23:30 yesterday is 13:30Z, both on the same UTC
            // date. A count of 1 shows that the range follows the local day.
            storedAt(dayStart.plusMinutes(30))
            storedAt(dayStart.minusMinutes(30))
            val today = runBlocking { InteractionsSharedRepository.getInstance(home.app).computeSummary(dayStart, dayStart.plusDays(1), null) }
            assertEquals(1, today.totalInteractions)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun syncTakesFortyRowsAtATimeUploadsAllAndKeepsThemWhileUploadsFail() {
        repeat(41) { storedAt(OffsetDateTime.now()) }
        // Forty-one rows go in, but getAll returns forty, the size of one batch.
        assertEquals(40, onSyncThread { interactions.getAll().size })

        NovidApi.killSwitched = true
        syncPass()
        // While uploads fail, the pass removes nothing.
        assertEquals(40, onSyncThread { interactions.getAll().size })

        NovidApi.killSwitched = false
        syncPass()
        // One pass uploads all 41 rows, the full batch and the one left over, and empties the
        // table.
        assertEquals(41, home.stored["interactions"])
        assertEquals(0, onSyncThread { interactions.getAll().size })
    }

    @Test
    fun newDayBringsANewAlterEgoAndOneNotUploadedGoesWithTheNextSync() {
        val yesterdays = UUID.randomUUID()
        home.prefs.edit().putString("velvaZo", yesterdays.toString())
            .putString("velvaZoDateTime", OffsetDateTime.now().minusDays(1).toString()).apply()

        NovidApi.killSwitched = true
        val today = DeviceUtils.getOrCreateVelvaZo(database, home.prefs)
        assertNotEquals(yesterdays, today)
        home.await { onSyncThread { alterEgos.getAll().size == 1 } }
        // Waiting and checking again shows that the row is kept and no second one is made while
        // uploads fail.
        Thread.sleep(500)
        assertEquals(1, onSyncThread { alterEgos.getAll().size })

        NovidApi.killSwitched = false
        syncPass()
        assertEquals(1, home.stored["alterEgos"])
        assertEquals(0, onSyncThread { alterEgos.getAll().size })
    }
}
