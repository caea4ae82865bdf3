package com.daldedex.novid.settings

import android.os.Looper
import app.debuglog.DebugLog
import backend.Backend
import com.daldedex.novid.communities.ScreenTesting
import com.daldedex.novid.communities.ScreenTesting.userId
import com.daldedex.novid.communities.ScreenTesting.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's log buffer, DebugLog, with remote logging switched on as the push message does. */
@RunWith(RobolectricTestRunner::class)
class DebugLogTest {

    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = ScreenTesting.startBackend()
        DebugLog.setRemoteLoggingEnabled(true)
    }

    @After
    fun stop() = backend.stop()

    private fun uploaded() = backend.storedFor(userId())!!["logs"]

    /** Lets the queued lines in, then the save that runs 10 s after the last one. */
    private fun save(lines: Int) {
        waitFor("the lines") { DebugLog.getLogs().size >= lines }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
    }

    /** Logs a line and lets it in before the clock moves on: lines are told apart by their time. */
    private fun logLine(text: String, remote: Boolean) {
        val before = DebugLog.getLogs().size
        if (remote) DebugLog.logRemote(DebugLog.colorRed, text) else DebugLog.log(text)
        waitFor("the line") { DebugLog.getLogs().size > before }
    }

    @Test
    fun onlyRemoteLinesAreUploadedAndNoneTwice() {
        repeat(30) { logLine("remote $it", true) }
        logLine("local only", false)
        save(32)
        // The switch-on line and the 30 remote ones, in batches of at most 25.
        waitFor("the upload") { uploaded() == 31 }

        logLine("one more", true)
        save(33)
        waitFor("the next upload") { uploaded() == 32 }
        Thread.sleep(300)
        assertEquals(32, uploaded())
    }

    @Test
    fun theLast6000LinesAreKeptAcrossARestart() {
        save(1)
        waitFor("the switch-on line") { uploaded() == 1 }
        repeat(6010) { DebugLog.log("line $it") }
        save(6011)
        waitFor("the saved log") {
            ScreenTesting.app().getSharedPreferences("com.daldedex.novid.sharedprefs", 0).getString("DEBUG_LOG_JSON", "")!!.contains("line 6009")
        }

        ScreenTesting.forgetSingletons()
        val logs = DebugLog.getLogs()
        assertEquals(6000, logs.size)
        assertEquals("line 10", logs.first().message)
        assertEquals("line 6009", logs.last().message)
    }
}
