/*
 * Represents one debug log line that Moshi serializes through a generated adapter. Its defaults
 * record the clock readings at the moment the line is constructed. The type value decides whether
 * a line counts as a connect-history event.
 */
package com.daldedex.novid.settings

import android.os.SystemClock
import app.debuglog.DebugLog
import app.nearby.ScanState
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogLine(
    val type: Int = -16777216,
    val message: String,
    val nanos: Long = SystemClock.elapsedRealtimeNanos(),
    val timestamp: Long = System.currentTimeMillis(),
    val remote: Boolean = false,
    val scanState: ScanState? = null,
    var isScreenOn: Boolean? = false,
    var sent: Boolean = false,
) {
    /**
     * True only when type equals one of the seven DebugLog color values listed below.
     */
    val isConnectHistoryEvent: Boolean
        get() {
            return type == DebugLog.colorTeal ||
                    type == DebugLog.colorCoral ||
                    type == DebugLog.colorMidGrey ||
                    type == DebugLog.colorAzure ||
                    type == DebugLog.colorPink ||
                    type == DebugLog.colorYellow ||
                    type == DebugLog.colorBlue
        }
}
