/*
 * Answers device and app-state questions from Android system services, formats times and community
 * lists for display, and keeps small flags in the application's encrypted preferences. Each check
 * reads live platform state on every call, and two properties are fixed once when the object is
 * first loaded. The methods share no in-memory state. The only state they share is the encrypted
 * preferences, where recordUptimeMilestone writes an "uptime_<millis>" flag that isUptimeRecorded
 * reads back. The same millisecond value must be passed to both for the flag to match. Long
 * uptimes and failed Intercom updates are reported to Crashlytics.
 */
package app.audio

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.format.DateUtils
import app.debuglog.DebugLog
import app.interactions.model.DailyInteraction
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.bluetooth.Exceptions.UptimeMoreThan1DayException
import com.daldedex.novid.bluetooth.Exceptions.UptimeMoreThan6HoursException
import com.daldedex.novid.communities.data.CommunityJson
import androidx.core.app.NotificationManagerCompat
import androidx.core.location.LocationManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object DeviceStatus {

    /** The object itself, as Java and Kotlin callers reach it. */
    @JvmField
    val instance: DeviceStatus = this

    /**
     * True only for Samsung builds whose model string starts with one of the two prefixes; the
     * manufacturer match ignores case, the model match does not.
     */
    val isSamsungFlagship =
        Build.MANUFACTURER.equals("samsung", ignoreCase = true) && (Build.MODEL.startsWith("SM-G950") || Build.MODEL.startsWith("SM-G960"))
    /**
     * The manufacturer match ignores case, so "SAMSUNG" and "xiaomi" both count; any other maker
     * gives false.
     */
    val isBatteryRestrictedDevice =
        when {
            Build.MANUFACTURER.equals("samsung", ignoreCase = true) -> true
            Build.MANUFACTURER.equals("vivo", ignoreCase = true) -> true
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) -> true
            Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true) -> true
            else -> false
        }

    /**
     * Works by searching the platform's relative-time string for the English words "days", "hours"
     * and "minutes"; under a locale whose output lacks them, the platform string is returned
     * unchanged.
     */
    @JvmStatic
    fun formatRelativeTime(timeInMillis: Long): String {
        val relativeTime = DateUtils.getRelativeTimeSpanString(timeInMillis).toString()
        // Day- and hour-scale times are rendered in the system zone with DebugLog's own formatters
        // instead of the relative phrase.
        if (relativeTime.contains("days")) {
            val time = OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeInMillis), ZoneId.systemDefault())
            return time.format(DebugLog.daysDateFormat)
        }
        if (relativeTime.contains("hours")) {
            val time = OffsetDateTime.ofInstant(Instant.ofEpochMilli(timeInMillis), ZoneId.systemDefault())
            return time.format(DebugLog.hoursDateFormat)
        }
        if (relativeTime.contains("minutes")) {
            // The leading word must parse as a number; otherwise the platform phrase is returned
            // as is.
            val minutes = relativeTime.split(" ")[0].toIntOrNull() ?: return relativeTime
            val seconds = (System.currentTimeMillis() - timeInMillis) / 1000
            // The second-level checks use the real elapsed time, not the rounded minute count. For
            // example, 40 seconds ago gives "40 sec ago".
            if (seconds < 3) {
                return "just now"
            }
            if (seconds < 60) {
                return "$seconds sec ago"
            }
            // For example, "5 minutes ago" becomes "5 min ago", but "59 minutes ago" fails this
            // test and falls through to the platform phrase.
            if (minutes < 59) {
                return "$minutes min ago"
            }
        }
        return relativeTime
    }

    @JvmStatic
    fun isLocationEnabled(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Any exception from the location check is treated as location being off.
        return try {
            LocationManagerCompat.isLocationEnabled(locationManager)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Both keys are removed in one asynchronous apply, and other preference keys are left
     * untouched.
     */
    fun clearServicePrefs(c: Context) {
        val encryptedPrefs = (c.applicationContext as NovidApplication).getEncryptedPrefs()
        encryptedPrefs.edit()
            .remove("SERVICE_LAST_RAN_AT")
            .remove("APP_UPTIME")
            .apply()
    }

    /**
     * An empty list yields the literal text "null". Otherwise at most the first 10 names are
     * joined, for example "A" and "B" become "[ A : B ]". The result is then cut to 255
     * characters, which can drop the closing bracket.
     */
    fun formatCommunityNames(communities: List<CommunityJson>): String =
        if (communities.isEmpty()) {
            "null"
        } else {
            communities.take(10).joinToString(" : ", "[ ", " ]") {
                it.communityName
            }.take(255)
        }

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this gives false, and a network that is still connecting counts
        // as connected.
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    /**
     * The flag is keyed by the exact millisecond value, so each distinct value gets its own key.
     */
    fun recordUptimeMilestone(context: Context, uptimeMillis: Long) {
        val encryptedPrefs = (context.applicationContext as NovidApplication).getEncryptedPrefs()
        encryptedPrefs.edit()
            .putBoolean("uptime_$uptimeMillis", true)
            .apply()

        // At most one exception is reported, and the first matching branch wins. For example, 7
        // hours (25,200,000 ms) reports the six-hour exception, 30 hours reports only the one-day
        // one, and under 6 hours nothing is reported.
        when {
            uptimeMillis >= TimeUnit.HOURS.toMillis(24) -> FirebaseCrashlytics.getInstance().recordException(UptimeMoreThan1DayException())
            uptimeMillis >= TimeUnit.HOURS.toMillis(6) -> FirebaseCrashlytics.getInstance().recordException(UptimeMoreThan6HoursException())
        }
    }

    fun isUptimeRecorded(context: Context, uptimeMillis: Long): Boolean {
        val encryptedPrefs = (context.applicationContext as NovidApplication).getEncryptedPrefs()
        // An absent key reads as false.
        return encryptedPrefs.getBoolean("uptime_$uptimeMillis", false)
    }

    fun isDarkModeEnabled(context: Context): Boolean =
        context.resources.configuration.let {
            // Only the night bits of uiMode are compared, so both "no" and "undefined" night mode
            // give false.
            val nightModeFlags = it.uiMode and Configuration.UI_MODE_NIGHT_MASK
            nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        }

    /**
     * Checks run in three stages and stop at the first that blocks. Any block returns false.
     * Otherwise the result is the default channel's state on O and later, or null below O, where
     * there is no channel state to report.
     */
    fun areNotificationsAllowed(context: Context, manager: NotificationManagerCompat): Boolean? {
        val appNotificationsAllowed = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> manager.areNotificationsEnabled()
            else -> {
                // Before N the OP_POST_NOTIFICATION app op is only reachable via reflection
                var appNotificationsAllowed = true
                // Before N the app op is read through reflection. Any failure, including a null
                // AppOpsManager or a missing method or field, lands in the catch and counts as
                // allowed.
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
                val appInfo = context.applicationInfo
                val packageName = context.applicationContext.packageName
                val uid = appInfo.uid

                try {
                    val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                    val checkOpNoThrowMethod = appOpsClass
                        .getMethod(
                            "checkOpNoThrow",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java
                        )

                    val opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                    // OP_POST_NOTIFICATION is a static field, so the argument passed to get is
                    // ignored and the field's int value is returned.
                    val value = opPostNotification.get(Int::class.javaObjectType) as Int
                    // Only MODE_ALLOWED counts as permitted, so any other mode returns false at
                    // the check below.
                    appNotificationsAllowed = (checkOpNoThrowMethod.invoke(appOps, value, uid, packageName) as Int) == AppOpsManager.MODE_ALLOWED

                } catch (e: Exception) {
                    appNotificationsAllowed = true
                }
                appNotificationsAllowed
            }
        }

        if (!appNotificationsAllowed) return false

        // Below P no group check is made, so this stage passes.
        val channelNotificationsAllowed = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                val groups = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.notificationChannelGroups
                } else {
                    emptyList()
                }
                val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.getNotificationChannel("com.daldedex.novid")
                } else {
                    null
                }
                val isChannelInBlockedGroup =
                    if (channel != null) {
                        // The channel is blocked only if a group both lists it and is itself
                        // blocked. A missing channel never blocks at this stage.
                        groups.any { it.channels.contains(channel) && it.isBlocked }
                    } else {
                        false
                    }

                !isChannelInBlockedGroup
            }
            else -> true
        }

        if (!channelNotificationsAllowed) return false

        val isDefaultChannelEnabled = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.getNotificationChannel("com.daldedex.novid")
                } else {
                    null
                }
                // A channel that does not exist, or whose importance is NONE, gives false.
                channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
            }
            else -> null
        }
        return isDefaultChannelEnabled
    }

    /**
     * Each list below is built in the same element order, so the nth entry of every attribute
     * describes the same day. An empty list gives "[  ]" for each one.
     */
    fun updateIntercomUser(
        dailyInteractions: List<DailyInteraction>,
        velvaZo: String,
        privacyPolicyId: String?,
        locationPermissions: String?,
        micPermissions: String?,
        btServiceNotificationEnabled: Boolean?
    ) {
        try {
            // The month name comes out as an abbreviation in the default locale, followed by the
            // day number.
            val dateTimeFormatter = DateTimeFormatter.ofPattern("MMM d")
            val datesString = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.date.format(dateTimeFormatter)
            }
            val briefConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                (it.totalInteractions - it.criticalInteractions).toString()
            }
            val prolongedConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.criticalInteractions.toString()
            }
            val bluetoothBriefConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.possibleBluetooth.toString()
            }
            val bluetoothProlongedConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.confirmedBluetooth.toString()
            }
            val wifiBriefConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.possibleWifi.toString()
            }
            val wifiProlongedConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.confirmedWifi.toString()
            }
            val ultrasoundBriefConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.possibleUltrasound.toString()
            }
            val ultrasoundProlongedConnections = dailyInteractions.joinToString(" : ", "[ ", " ]") {
                it.confirmedUltrasound.toString()
            }

            val intercomUser = UserAttributes.Builder()
                .withCustomAttribute("Week Breakdown", datesString)
                .withCustomAttribute("Weekly Brief Connections", briefConnections)
                .withCustomAttribute("Weekly Prolonged Connections", prolongedConnections)
                .withCustomAttribute("Weekly Brief Bluetooth Connections", bluetoothBriefConnections)
                .withCustomAttribute("Weekly Prolonged Bluetooth Connections", bluetoothProlongedConnections)
                .withCustomAttribute("Weekly Brief Ultrasound Connections", ultrasoundBriefConnections)
                .withCustomAttribute("Weekly Prolonged Ultrasound Connections", ultrasoundProlongedConnections)
                .withCustomAttribute("Weekly Brief WiFi Connections", wifiBriefConnections)
                .withCustomAttribute("Weekly Prolonged WiFi Connections", wifiProlongedConnections)
                .withCustomAttribute("Locale", Locale.getDefault().toString().lowercase())
                .withCustomAttribute("Alter Ego", velvaZo)
                .withCustomAttribute("Privacy Policy ID", privacyPolicyId)
                .withCustomAttribute("Location Permissions", locationPermissions)
                .withCustomAttribute("Microphone Permissions", micPermissions)
                .withCustomAttribute("BT Service Notification Enabled (Android)", btServiceNotificationEnabled)

            // Any exception from building or sending the update is caught below. It is printed,
            // recorded in Crashlytics and not rethrown, so callers never see the failure.
            Intercom.client().updateUser(intercomUser.build())
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
