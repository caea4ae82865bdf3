/*
 * Seeds local data, runs one pass of InteractionUploadTask on the sync's scheduler, and then
 * checks what the BackendRule server received and what was cleared locally. Two interactions, one
 * VelvaZo row and one analytics event are written first, and the test waits on each write so the
 * pass sees them. A second pass then shows that nothing already uploaded is sent again and that a
 * new analytics event stays queued.
 */
package app.analytics

import android.content.Context
import app.interactions.InteractionsSharedRepository
import app.prefs.LocalDatabase
import app.velvazo.store.VelvaZo
import com.daldedex.novid.bluetooth.BluetoothService
import com.daldedex.novid.local.interaction.InteractionJson
import com.daldedex.novid.local.velvazo.VelvaZoJson
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import java.util.UUID

/** The periodic sync as BluetoothService schedules it, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class InteractionSyncTest {

    @get:Rule
    val server = BackendRule()

    private val app: Context = RuntimeEnvironment.getApplication()

    /** One pass on the sync's own scheduler, then whatever it handed to the analytics thread. */
    private fun syncRun(sync: InteractionSync) {
        // Each get() blocks until its task is done, so the pass finishes before the empty
        // analytics task is queued. That empty task can complete only once the executor has
        // reached it, behind anything the pass queued there.
        sync.scheduler.submit(InteractionUploadTask(sync)).get()
        AnalyticsUploader.executor.submit {}.get()
    }

    /**
     * Keeps only the named kinds from the backend's per-kind counts for this user. A null result,
     * when the backend holds nothing for the user, makes the map comparisons below fail.
     */
    private fun stored(vararg kinds: String) = server.backend.storedFor(server.userId)?.filterKeys { it in kinds }

    @Test
    fun aRunRegistersAndUploadsInteractionsAlterEgosAndAnalyticsOnceAndTheNextRunNothingAgain() {
        val now = OffsetDateTime.now()
        runBlocking {
            val repository = InteractionsSharedRepository.getInstance(app)
            repository.saveInteraction(InteractionJson(now.minusMinutes(5), 60, UUID.randomUUID().toString(), 1.2,
                InteractionJson.InteractionJsonInfo(fmtVr = 1, rssi = -61)))
            repository.saveInteraction(InteractionJson(now, 30, UUID.randomUUID().toString(), 2.5))
        }
        val database = LocalDatabase.getInstance(app)
        val alterEgo = VelvaZo(0, now.toString(), VelvaZoJson(now.toString(), UUID.randomUUID().toString()).toJson(), false, null)
        // The insert runs on the analytics executor rather than the test thread, and get() waits
        // for it so the row exists before the pass.
        AnalyticsUploader.executor.submit { database.velvaZoDatabase.velvaZoDao().insert(alterEgo) }.get()
        AnalyticsUploader.executor.submit(AnalyticsSaveTask("bt", "scanResults,total=2")).get()

        val sync = InteractionSync.getInstance(app)
        syncRun(sync)

        assertNotEquals("NONE", server.prefs.getString("userIdRegisteredDateTime", "NONE"))
        val uploaded = mapOf("interactions" to 2, "alterEgos" to 1, "analytics" to 1)
        assertEquals(uploaded, stored("interactions", "alterEgos", "analytics"))
        // The DAO reads run on the scheduler thread. An assertion that fails there comes back from
        // get() as an ExecutionException, so the test still fails.
        sync.scheduler.submit {
            assertTrue(database.interactionDatabase.interactionDao().getAll().isEmpty())
            assertTrue(database.velvaZoDatabase.velvaZoDao().getAll().isEmpty())
        }.get()
        assertTrue(AnalyticsUploader.analyticsQueue.isEmpty())
        // The Intercom user is registered in the background under the id the backend gave.
        server.await { server.prefs.getBoolean("hasReceivedIntercomId", false) }
        assertEquals(runBlocking { NovidApi.instance.receiveIntercomId(server.userId, server.password).data }, Intercom.client().registeredUserId)
        // Scanning is restarted on each run.
        assertEquals(BluetoothService::class.java.name, shadowOf(app as android.app.Application).nextStartedService.component!!.className)

        // Analytics go at most once an hour: a new event waits for a later run.
        AnalyticsUploader.executor.submit(AnalyticsSaveTask("bt", "scanResults,total=0")).get()
        syncRun(sync)
        // The counts stay at 2, 1 and 1, and the new event is the one item still queued.
        assertEquals(uploaded, stored("interactions", "alterEgos", "analytics"))
        assertEquals(1, AnalyticsUploader.analyticsQueue.size)
    }
}
