/*
 * Runnable that records one debug log line. It builds a LogLine, marks whether any display is on,
 * and appends it under a lock on DebugLog's class. It then stores the line's index in shownIndices
 * and posts an adapter refresh to the main handler. Saving is debounced: every run clears all
 * pending work on the log handler and schedules DebugLogSaveTask again, so the save runs only
 * after 10 seconds with no new line.
 */
package app.debuglog

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import androidx.annotation.RequiresApi
import com.daldedex.novid.settings.LogLine
import app.nearby.ScanState
import java.util.concurrent.TimeUnit

class LogTask(
    private val lineNumber: Int,
    private val message: String,
    private val remote: Boolean,
    private val scanState: ScanState?
) : Runnable {
    @RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun run() {
        val logLine = LogLine(lineNumber, message, remote = remote, scanState = scanState)

        // Without an app context, isScreenOn keeps LogLine's own default.
        DebugLog.appContext?.let {
            logLine.isScreenOn = (it.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).displays.any { display ->
                display.state != Display.STATE_OFF
            }
        }

        synchronized(DebugLog::class.java) {
            DebugLog.instance.getLogs().add(logLine)
        }

        DebugLog.shownIndices.add(DebugLog.instance.getLogs().size - 1)

        DebugLog.mainHandler.post(AdapterRefreshTask.instance)

        DebugLog.instance.getLogHandler()?.removeCallbacksAndMessages(null)

        DebugLog.instance.getLogHandler()?.postDelayed(DebugLogSaveTask.instance, TimeUnit.SECONDS.toMillis(10))
    }
}
