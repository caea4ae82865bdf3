package app.debuglog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.NovidApi
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import app.sync.json.MoshiProvider
import com.daldedex.novid.R
import com.daldedex.novid.settings.LogLine
import com.daldedex.novid.settings.LogLineJson
import com.squareup.moshi.Types
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.threeten.bp.format.DateTimeFormatter

/*
    DebugLog provides a loggable way to show information in a debugging incident.
    Call logRemote and the message is sent to the app developers if the user
    allows the sharing of logs.
    Each log entry keeps track if it has been sent already, so nothing is sent twice.
    The logs are stored as JSON in shared preferences.
 */

@SuppressLint("StaticFieldLeak")
object DebugLog {

    // How many times have we failed to upload logs?
    private var failCount = 0

    // Keep indices so viewing is easy
    val shownIndices = ArrayList<Int>()

    var cachedText: String? = null

    @JvmField
    val instance: DebugLog = this

    // Android context
    var appContext: Context? = null

    // Time formatting for converting timestamps into times
    @SuppressLint("ConstantLocale")
    val hoursDateFormat = DateTimeFormatter.ofPattern("hh:mm:ss a")
    val daysDateFormat = DateTimeFormatter.ofPattern("MM/dd hh:mm:ss a")

    @JvmField
    val adapter = DebugLogAdapter()

    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField val colorRed = Color.parseColor("#bf0000")
    @JvmField val colorOrange = Color.parseColor("#fca977")
    @JvmField val colorGreen = Color.parseColor("#005e05")
    @JvmField val colorPurple = Color.parseColor("#a142f5")
    @JvmField val colorAmber = Color.parseColor("#e27a00")
    @JvmField val colorGrey = Color.DKGRAY
    @JvmField val colorTeal = Color.parseColor("#03cea4")
    @JvmField val colorYellow = Color.parseColor("#eac435")
    @JvmField val colorBlue = Color.parseColor("#345995")
    @JvmField val colorCoral = Color.parseColor("#fb4d3d")
    @JvmField val colorPink = Color.parseColor("#ca1551")
    @JvmField val colorMidGrey = Color.GRAY
    @JvmField val colorAzure = Color.parseColor("#0073ff")
    @JvmField val colorViolet = Color.parseColor("#ae3aff")
    private val colorPalette = intArrayOf(
        Color.MAGENTA,
        colorViolet,
        colorGrey,
        Color.BLUE,
        colorOrange,
        colorGreen,
        colorRed,
        colorAmber,
        colorGrey
    )

    private var logs = ArrayList<LogLine>()

    @JvmStatic
    fun logRemote(type: Int, message: String) {
        enqueueRemoteLog(type, message, true)
    }

    private var logHandler: Handler? = null
    /**
     * The handler thread is started on the first call and reused afterwards.
     */
    fun getLogHandler(): Handler? {
        if (logHandler == null) {
            val handlerThread = HandlerThread("DebugLog")
            handlerThread.start()
            logHandler = Handler(handlerThread.looper)
        }
        return logHandler
    }

    private var remoteLoggingEnabled: Boolean? = null
    private var logExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun logWithFlag(text: String, remote: Boolean) {
        enqueueRemoteLog(Color.DKGRAY, text, remote)
    }

    @JvmStatic
    fun logInfo(text: String) {
        // colorGrey is Color.DKGRAY, so info lines look the same as logWithFlag lines.
        enqueueRemoteLog(colorGrey, text, true)
    }

    @JvmStatic
    fun d(type: Int, message: String) {
        enqueueRemoteLog(type, message, false)
    }

    @JvmStatic
    fun log(text: String) {
        logWithFlag(text, false)
    }

    @JvmStatic
    fun debug(text: String) {
        logWithFlag(text, false)
    }

    @JvmStatic
    fun debugRemote(type: Int, message: String) {
        logRemote(type, message)
    }

    @JvmStatic
    fun logRemoteFlagged(type: Int, message: String, remote: Boolean) {
        enqueueRemoteLog(type, message, remote)
    }

    fun getRemoteLoggingEnabled(): Boolean? {
        if (remoteLoggingEnabled == null) {
            remoteLoggingEnabled = appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", 0)
                ?.getBoolean("REMOTE_LOGGING_ENABLED", false) ?: false
        }
        return remoteLoggingEnabled
    }

    fun getLogs(): ArrayList<LogLine> {
        if (logs.isEmpty()) {
            // Did not have the logs in memory. Get them from the life preserver, shared preferences
            try {
                // The in-memory list counts as unloaded only while it is empty. After a successful
                // load it holds at least the placeholder line, so preferences are read once.
                logs = ArrayList(MoshiProvider
                    .moshi
                    .adapter<List<LogLine>>(Types.newParameterizedType(MutableList::class.java, LogLine::class.java))
                    // The default type is the string [ ], i.e. an empty array
                    .fromJson(appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", 0)
                        ?.getString("DEBUG_LOG_JSON", "[]") as String)
                    ?.toMutableList()
                    ?: listOf<LogLine>()
                )
                // If we have over 6000 logs, drop everything except the most recent logs.
                if (logs.size > 6000) logs = ArrayList(logs.takeLast(6000))
                logs.size
                // Give the user a good message if we have no logs.
                if (logs.size == 0)
                    // The placeholder keeps the list non-empty, so later calls do not re-read
                    // preferences.
                    logs.add(LogLine(Color.DKGRAY, "No logs present."))
            } catch (throwable: Throwable) {
                // Any exception should cause the log to be reset.
                throwable.printStackTrace()
                // On any load error the list is left empty, so the next call tries the stored JSON
                // again.
                logs = ArrayList()
            }
        }
        return logs
    }

    @JvmStatic
    fun enqueueRemoteLog(type: Int, message: String, remote: Boolean) {
        // Null means the preference has not been read yet. If appContext is still null, false is
        // cached and not re-read.
        if (remoteLoggingEnabled == null) {
            remoteLoggingEnabled = appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", 0)
                ?.getBoolean("REMOTE_LOGGING_ENABLED", false) ?: false
        }
        // When disabled, messages are dropped rather than queued, including local-only ones with
        // remote false.
        if (remoteLoggingEnabled == true) {
            // A single-thread executor runs log tasks one at a time in submission order.
            logExecutor.submit(LogTask(type, message, remote, null))
        }
    }

    fun setRemoteLoggingEnabled(enabled: Boolean) {
        appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", 0)?.edit()
            ?.putBoolean("REMOTE_LOGGING_ENABLED", enabled)?.apply()
        // The cache is updated before logging, so enabling records this message while disabling
        // drops it.
        remoteLoggingEnabled = enabled
        logRemote(Color.DKGRAY, "Remote logging enabled: $enabled")
        if (getRemoteLoggingEnabled() == true) {
            mainHandler.post(IdleRunnable())
            logExecutor.submit(DebugLogClearRunnable())
        } else
            mainHandler.post(IdleRunnableThree())

    }

    fun uploadLogs() {
        // Missing credentials are sent as the literal NONE.
        val userId = DeviceUtils.getPrefs(appContext).getString("userId", "NONE")
        val password = DeviceUtils.getPrefs(appContext).getString("password", "NONE")
        val bundleList = arrayListOf<LogLineJson>()
        val send = arrayListOf<Long>()
        // Reading the shared list and marking entries sent both lock DebugLog::class.java. At most
        // the 25 newest unsent remote lines go per call, and older ones wait for later calls.
        synchronized(DebugLog::class.java) {
            // Take the last 25 remote logs that have not been sent yet.
            getLogs().filter { it.remote && !it.sent }.takeLast(25).forEach {
                // nanos is the key used to mark lines sent after the request.
                send.add(it.nanos)
                bundleList.add(LogLineJson(it.timestamp, it.message))
            }
        }

        // After 50 counted failures no more uploads are tried, since failCount is never lowered
        // here. That case and an empty batch persist the newest 6000 lines instead.
        if (bundleList.size > 0 && failCount < 50) {
            bundleList.size
            mainHandler.post(IdleRunnableFour())

            // Submitting logs to api
            NovidApi.ensureInitialized()
            val response = try {
                NovidApi.service.log(bundleList, userId, password)
                    .execute()
                    .isSuccessful
            } catch (e: Exception) {
                // An exception yields null, which is neither success nor a counted failure.
                null
            }

            // It worked, mark all logs sent.
            if (response == true) {
                // Mark logs sent in ram.
                synchronized(DebugLog::class.java) {
                    // Only lines that were in the batch are marked, so lines logged during the
                    // request stay unsent.
                    getLogs().forEach { if (send.contains(it.nanos)) it.sent = true }
                }
                logExecutor.submit(SettingsCleanupRunnable())
            }
            // It didn't work! Count the failure.
            else if (response == false)
                failCount += 1
        } else {
            // Did not upload logs and want to store up to the last 6000.
            appContext?.getSharedPreferences("com.daldedex.novid.sharedprefs", 0)?.edit()?.putString(
                "DEBUG_LOG_JSON",
                MoshiProvider.moshi
                    .adapter<List<LogLine>>(Types.newParameterizedType(MutableList::class.java, LogLine::class.java))
                    .toJson(getLogs().takeLast(6000))
            )?.apply()
            mainHandler.post(IdleRunnableTwo())
        }
    }

    class DebugLogAdapter : RecyclerView.Adapter<DebugLogAdapter.LogLineViewHolder>() {

        override fun getItemCount(): Int {
            return shownIndices.size
        }

        override fun onBindViewHolder(
            holder: LogLineViewHolder,
            i: Int
        ) {
            // Each entry of shownIndices must be a valid index into getLogs().
            val logLine = getLogs()[shownIndices[i]]
            val v = holder.root
            v.findViewById<TextView>(R.id.timestamp).text = DeviceStatus
                .formatRelativeTime(logLine.timestamp)

            // Show a dot for if the log has been sent or not.
            if (logLine.sent)
                v.findViewById<TextView>(R.id.isSent).text = "\u2022" // Bullet
            else
                v.findViewById<TextView>(R.id.isSent).text = ""

            v.findViewById<TextView>(R.id.message).setTextColor(logLine.type)
            v.findViewById<TextView>(R.id.message).text = logLine.message

            // White-type lines get a red background so the white text stays readable.
            if (logLine.type == Color.WHITE)
                v.findViewById<LinearLayout>(R.id.container).setBackgroundColor(Color.RED)
            else v.findViewById<LinearLayout>(R.id.container).setBackgroundColor(Color.TRANSPARENT)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LogLineViewHolder {
            return LogLineViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_debug_log_line,
                    parent,
                    false
                )
            )
        }

        inner class LogLineViewHolder(val root: View) : RecyclerView.ViewHolder(root)
    }
}
