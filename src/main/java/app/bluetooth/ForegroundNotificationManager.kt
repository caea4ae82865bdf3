/*
 * Builds and maintains the Bluetooth service's ongoing foreground notification, choosing its text,
 * icon, priority and tap target from a WarningType state. evaluateWarnings runs the device checks
 * in order and sets state through setState, and each setState re-posts through updateNotification.
 * updateNotification picks strings and a PendingIntent from getPendingIntent and hands them to
 * showNotification. showNotification builds the notification, calls startForeground with it, and
 * stops the service when the CalibrationSync callbacks report scanning disabled.
 */
package app.bluetooth

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import app.audio.AppPermissions
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import app.debuglog.DebugLog
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.bluetooth.BluetoothService

class ForegroundNotificationManager(val callbacks: CalibrationSync) : Notification() {

    /**
     * Changed only through setState, so every change is followed by a re-post.
     */
    var state = WarningType.DEFAULT
        private set
    /**
     * The same id is passed to every startForeground call, so each update replaces the single
     * notification rather than adding a new one.
     */
    val notificationId = 1
    /**
     * callbacks must be the BluetoothService itself; constructing this with any other
     * CalibrationSync throws ClassCastException here.
     */
    val service = callbacks as BluetoothService

    fun showNotification(
        title: String,
        message: String,
        icon: Int,
        pendingIntent: PendingIntent,
        visibilityOption: Int
    ) {
        val largeIcon = BitmapFactory.decodeResource(service.resources, R.drawable.ic_logo_purple)

        // Serves as both the channel id and the builder's channel.
        val idColor = "com.daldedex.novid"
        val channelName = service.getString(R.string.app_name)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is re-created on every post. On Android 8 and later its IMPORTANCE_LOW
            // governs intrusiveness, while the priority set below matters on older versions.
            val chan = NotificationChannel(idColor, channelName, NotificationManager.IMPORTANCE_LOW)
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.createNotificationChannel(chan)
        }

        val notificationBuilder = NotificationCompat.Builder(service, idColor).apply {
            // Ongoing, so the user cannot swipe it away while the service runs.
            setOngoing(true)

            setChannelId(idColor)

            setContentTitle(title)
            setContentText(message)

            setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)

            setSmallIcon(icon)

            setLargeIcon(largeIcon)

            setCategory("service")

            // visibilityOption is a NotificationCompat priority. It is PRIORITY_HIGH for the
            // Bluetooth, location and permission warnings and PRIORITY_DEFAULT otherwise.
            setPriority(visibilityOption)

            setNotificationSilent()

            setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )

            setColor(service.getColor(R.color.notification_color))

            setContentIntent(pendingIntent)


            // FAQ and snooze shortcuts are offered unless scanning is disabled
            if(state != WarningType.DISABLED) {
                addAction(
                    NotificationCompat.Action.Builder(
                        null,
                        service.getString(R.string.notification_why_am_i_seeing_this),
                        NavDeepLinkBuilder(service).run {
                            setGraph(R.navigation.mobile_navigation)
                            setDestination(R.id.navigation_faq)
                            // Opens the FAQ destination with 504 passed under the jump-to-item
                            // key.
                            setArguments(bundleOf("com.novid.actions.ACTION_JUMP_TO_FAQ_ITEM" to 504))
                            createPendingIntent()
                        }
                    )
                        .setShowsUserInterface(true)
                        .build()
                )
                addAction(
                    NotificationCompat.Action.Builder(
                        null,
                        service.getString(R.string.notification_action_snooze_text),
                        NavDeepLinkBuilder(service).run {
                            setGraph(R.navigation.mobile_navigation)
                            setDestination(R.id.navigation_settings)
                            // Opens the settings destination with the snooze flag set to true.
                            setArguments(bundleOf("com.novid.actions.ACTION_SNOOZE" to true))
                            createPendingIntent()
                        }
                    )
                        .setShowsUserInterface(true)
                        .build()
                )
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the foreground service type comes from the manifest declaration.
            service.startForeground(notificationId, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
        } else {
            service.startForeground(notificationId, notificationBuilder.build())
        }
        // This runs after startForeground, so the notification is posted and then removed as the
        // service stops itself. The check runs on every call whatever the state, including
        // evaluateWarnings' first setState(DEFAULT).
        if(!callbacks.isScanningEnabled()) {
            DebugLog.logRemote(DebugLog.colorAmber, "Not showing foreground notification because scanning is disabled.")

            DeviceStatus.clearServicePrefs(service)

            service.stopForeground(true)
            service.stopSelf()
        }
    }

    /**
     * The parameter shadows the state property, and updateNotification passes that property. Every
     * branch uses request code 5432 with FLAG_CANCEL_CURRENT, so an equal PendingIntent from an
     * earlier post is cancelled and replaced.
     */
    fun getPendingIntent(state: WarningType): PendingIntent {
        val context = service

        val pendingIntent: PendingIntent = when(state) {
            WarningType.BT_WARNING -> {
                // A tap asks the system to turn Bluetooth on.
                val persistentIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                persistentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)


                PendingIntent.getActivity(context, 5432, persistentIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
            WarningType.LOCATION_WARNING -> {

                val intent = Intent(context, MainActivity::class.java)
                PendingIntent.getActivity(context, 5432, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
            WarningType.BG_LOC_WARNING -> {
                val persistentIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package: URI opens this app's own details page in system settings.
                persistentIntent.data = Uri.parse("package:${context.packageName}")
                persistentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                PendingIntent.getActivity(context, 5432, persistentIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
            WarningType.NETWORK_WARNING -> {
                val persistentIntent = Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS)
                persistentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                PendingIntent.getActivity(context, 5432, persistentIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
            WarningType.PERMISSIONS_WARNING -> {
                val intent = Intent(context, MainActivity::class.java)

                PendingIntent.getActivity(context, 5432, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
            // DEFAULT and DISABLED, like LOCATION_WARNING and PERMISSIONS_WARNING, simply open
            // MainActivity.
            WarningType.DEFAULT, WarningType.DISABLED -> {
                val intent = Intent(context, MainActivity::class.java)

                PendingIntent.getActivity(context, 5432, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }
        }

        return pendingIntent
    }

    // Later checks take precedence: the last failing check decides the shown state
    fun evaluateWarnings() {
        // Resetting to DEFAULT first lets a resolved problem drop its warning. Each setState
        // re-posts at once, so with Bluetooth and location both off the notification shows
        // DEFAULT, then BT_WARNING, then LOCATION_WARNING, then LOCATION_WARNING again from the
        // final updateNotification.
        setState(WarningType.DEFAULT)
        if(!callbacks.isScanningEnabled()) {
            setState(WarningType.DISABLED)
        }
        if(!AppPermissions(service).hasAllPermissions()) {
            setState(WarningType.PERMISSIONS_WARNING)
        }
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            setState(WarningType.BT_WARNING)
        }
        if (!DeviceStatus.isLocationEnabled(service)) {
            setState(WarningType.LOCATION_WARNING)
        }
        // The preference defaults to false when unset, so only a stored true raises
        // BG_LOC_WARNING, which then outranks every earlier check.
        if (DeviceUtils.getPrefs(service).getBoolean("com.daldedex.permissions.BG_PERMISSION_DENIED", false)) {
            setState(WarningType.BG_LOC_WARNING)
        }

        updateNotification()
    }

    fun setState(newState: WarningType) {
        state = newState
        updateNotification()
    }

    fun updateNotification() {

        // getPendingIntent's when is an expression, so a new WarningType will not compile until it
        // has a branch there. This when also needs a branch, or that state posts nothing.
        when(state) {
            WarningType.DEFAULT -> {

                val strTitle = service.getString(R.string.app_name)
                val strText = service.getString(R.string.background_service_notification_text_android)

                showNotification(strTitle, strText, R.drawable.ic_logo_no_background, getPendingIntent(state), NotificationCompat.PRIORITY_DEFAULT)
            }
            WarningType.BT_WARNING -> {
                val strTitle = service.getString(R.string.notif_bt_warning_title_android)
                val strText = service.getString(R.string.notif_bt_warning_message_android)

                showNotification(strTitle, strText, R.drawable.ic_warning, getPendingIntent(state), NotificationCompat.PRIORITY_HIGH)
            }
            // Both location states share the same text and differ only in their tap target from
            // getPendingIntent.
            WarningType.LOCATION_WARNING, WarningType.BG_LOC_WARNING -> {
                val strTitle = service.getString(R.string.notif_gps_warning_title_android)
                val strText = service.getString(R.string.notif_gps_warning_message_android)

                showNotification(strTitle, strText, R.drawable.ic_warning, getPendingIntent(state), NotificationCompat.PRIORITY_HIGH)
            }
            WarningType.NETWORK_WARNING -> {
                val strTitle = service.getString(R.string.notif_network_warning_title_android)
                val strText = service.getString(R.string.notif_network_warning_message_android)

                showNotification(strTitle, strText, R.drawable.ic_warning, getPendingIntent(state), NotificationCompat.PRIORITY_DEFAULT)
            }
            WarningType.PERMISSIONS_WARNING -> {
                val strTitle = service.getString(R.string.notif_permissions_warning_title_android)
                val strText = service.getString(R.string.notif_permissions_warning_message_android)

                showNotification(strTitle, strText, R.drawable.ic_warning, getPendingIntent(state), NotificationCompat.PRIORITY_HIGH)
            }
            // When reached through evaluateWarnings, scanning is off, so showNotification stops
            // the service right after posting this.
            WarningType.DISABLED -> {
                val strTitle = service.getString(R.string.app_name)
                val strText = service.getString(R.string.background_service_disabled_notification_text_android)

                showNotification(strTitle, strText, R.drawable.ic_warning, getPendingIntent(state), NotificationCompat.PRIORITY_DEFAULT)
            }
        }

    }
}
