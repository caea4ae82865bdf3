/*
 * Handles incoming Firebase Cloud Messaging messages and token refreshes for the app. Each message
 * may first restart the Bluetooth scanning service, then is either handed to Intercom or turned
 * into a local notification from its data map. A kill_switch payload stores the switch state and
 * changes the mute setting, and shows nothing. Other payloads may toggle remote logging, choose
 * the tap target (silent exit, browser link, or a community or chart deep link), and take title
 * and body from a localized JSON list or from fallbacks before showNotification posts them.
 * onNewToken forwards the token to Intercom, uploads it with the stored credentials, and records
 * whether the upload succeeded.
 */
package com.daldedex.novid.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.LocaleListCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import app.analytics.NovidApi
import app.sync.json.MoshiProvider
import com.daldedex.novid.bluetooth.BluetoothService
import app.communities.CommunitiesRepository
import app.audio.DeviceUtils
import app.fcm.PendingIntentSuspend
import app.prefs.SettingsStore
import app.debuglog.DebugLog
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import app.status.cache.ExposuresRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.Types
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.OffsetDateTime
import timber.log.Timber
import java.net.URLEncoder

class FirebaseReceiverService : FirebaseMessagingService() {

    /**
     * One push client per service instance, shared by onMessageReceived (push detection and
     * handling) and onNewToken (token forwarding).
     */
    val intercomClient = IntercomPushClient()

    /**
     * Copies each payload entry into a Bundle as a string extra and logs every key and value at
     * debug level; it is used to hand the whole data map to MainActivity.
     */
    fun Map<String, String>.toBundle() = Bundle().also {
        for (key in this.keys) {
            Timber.d("Setting bundle param: $key, ${this[key]}")
            it.putString(key, this[key])
        }
    }

    /**
     * Creates the channel on Android O and later, because posting to a channel id that does not
     * exist shows nothing there; re-creating an existing channel changes nothing. The id must
     * match the one used by the builder in onMessageReceived.
     */
    fun showNotification(mBuilder: NotificationCompat.Builder) {

        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.notification_channel_title)
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel =
                NotificationChannel("com.daldedex.novid.everythingelse", name, importance)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        // Update exposures.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs in a new scope with no parent job, so the refresh is not tied to the service
            // and the notification below is posted without waiting for it.
            ExposuresRepository.getInstance(applicationContext).updateExposures()
        }

        // A random id in 2..9000 inclusive lets several notifications stay visible together;
        // drawing an id already on screen replaces that notification.
        val uniqueInt = (2..9000).random()
        notificationManager.notify(uniqueInt, mBuilder.build())

    }

    /**
     * Order matters: scanning restart, then the Intercom check, then data handling, then logging
     * and super. An Intercom push returns early and skips the last two.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        DebugLog.logInfo("FCM Received from: " + remoteMessage.from)

        // Defaults to true, so scanning is restarted unless the preference was explicitly stored
        // as false.
        val isScanningEnabled =
            DeviceUtils.getPrefs(this.applicationContext)
                .getBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", true)

        if (isScanningEnabled) {
            // Start bluetooth scanning if we're supposed to be scanning.
            val bluetoothIntent = Intent(this, BluetoothService::class.java)
            bluetoothIntent.putExtra("FORCE_REFRESH", true)
            // From Android O a background app must use startForegroundService, and the started
            // service is expected to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(bluetoothIntent)
            } else {
                startService(bluetoothIntent)
            }
        }

        // Intercom pushes reach this check only after the scanning restart above, so they also
        // restart scanning.
        if (intercomClient.isIntercomPush(remoteMessage.data)) {
            // if it's an intercom message, pass it along to intercom
            intercomClient.handlePush(application, remoteMessage.data)
            return
        }

        DebugLog.logInfo("FCM Message data payload: " + remoteMessage.data)

        // The label lets return@handleData leave only this block, so the notification-body log and
        // super.onMessageReceived still run.
        run handleData@{
            try {
                val data = remoteMessage.data
                var intent = Intent(this, MainActivity::class.java)
                // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP alone.
                intent = intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // This MainActivity intent is the tap target only in the fallback branch;
                // communityId and chartId messages build their own PendingIntent.
                intent.replaceExtras(data.toBundle())

                //Handle kill switch if it's present in the message.
                if (data.containsKey("kill_switch")) {
                    // String.toBoolean is true only for "true" in any letter case, so values such
                    // as "1" or "yes" turn the switch off.
                    val shouldKillSwitch: Boolean = if (data["kill_switch"] != null) {
                        data["kill_switch"]!!.toBoolean()
                    } else {
                        false
                    }

                    // Write killSwitchState to preferences.
                    val settingsRepo = SettingsStore(applicationContext)
                    // Stored in preferences so the state outlives the process, while
                    // NovidApi.killSwitched only holds it in memory.
                    DeviceUtils.putBooleanPref(settingsRepo.prefs, "com.daldedex.novid.SHAREDPREF_KEY_KILL_SWITCH", shouldKillSwitch)

                    // Update NovidApi's cachned value for the kill switch.
                    NovidApi.killSwitched = shouldKillSwitch

                    // Both branches differ only in the mute value and the log text; neither builds
                    // a notification.
                    if (shouldKillSwitch) {
                        // Stop the app from scanning.
                        val settingsSharedRepository = SettingsSharedRepository.getInstance(applicationContext)
                        settingsSharedRepository.setMuteUntil(null)
                        DebugLog.logRemote(DebugLog.colorRed, "Received kill_switch: " + shouldKillSwitch + ". Shutting down app.")
                    } else {
                        // Restart the app if needed.
                        val settingsSharedRepository = SettingsSharedRepository.getInstance(applicationContext)
                        settingsSharedRepository.setMuteUntil(OffsetDateTime.now())
                        DebugLog.logRemote(DebugLog.colorGreen, "Received kill_switch: " + shouldKillSwitch + ". Restarting app.")
                    }
                } else {
                    // If it's a kill switch we ignore other things in the notification payload.

                    if (data.containsKey("remote_logging_enabled")) {
                        // A key present with a null value disables remote logging; otherwise the
                        // same "true" rule as the kill switch applies.
                        if (data["remote_logging_enabled"] != null) {
                            DebugLog.setRemoteLoggingEnabled(data["remote_logging_enabled"]!!.toBoolean())
                        } else {
                            DebugLog.setRemoteLoggingEnabled(false)
                        }
                    }

                    // Values are matched case-insensitively; an unknown click_action leaves the
                    // MainActivity intent in place.
                    if (data.containsKey("click_action")) {
                        // SILENT exits before any notification is built, but a remote_logging
                        // change above has already been applied.
                        if (data["click_action"].equals("SILENT", ignoreCase = true)) {
                            // there is no visible notification
                            return@handleData
                        } else if (data["click_action"].equals("BETA_OPT_IN", ignoreCase = true)) {
                            val uri = Uri.parse("https://www.project.example/test")
                            intent = Intent(Intent.ACTION_VIEW, uri)
                        } else if (data["click_action"]
                                .equals("INTERNAL_TEST_OPT_IN", ignoreCase = true)) {
                            // This value will show up in the form
                            val manufacturer = URLEncoder.encode(Build.MODEL, Charsets.UTF_8.name())
                            val uri = Uri.parse(
                                "https://docs.google.com/forms/d/e/FORM_ID/viewform?usp=pp_url&entry.1186061258=" +
                                    manufacturer + "&entry.654715965=Android%20" + Build.VERSION.SDK_INT
                            )

                            // Set intent
                            intent = Intent(Intent.ACTION_VIEW, uri)
                        }
                    }

                    // For community notifications, deep link to community
                    val intent2: PendingIntent? =
                        if (data.containsKey("communityId")) {
                            // communityId takes precedence over chartId, and either one overrides
                            // a click_action intent.
                            val communityId = data["communityId"]
                            // Save the tapped community.
                            CoroutineScope(Dispatchers.IO).launch {
                                // Launched before the hidden check below, so it runs even when the
                                // notification is suppressed.
                                PendingIntentSuspend(this@FirebaseReceiverService)()
                            }

                            // Don't show notification if community is hidden
                            val communitiesRepository = CommunitiesRepository.getInstance(this)
                            // Reads the currently cached communities; if none are loaded,
                            // communityJson is null.
                            val communityList   = communitiesRepository.communities.value.data?.communityJsonList
                            val communityJson = communityList?.find { it.communityId == communityId }
                            // Only an exact true suppresses the notification; false or null lets
                            // it through.
                            if (communitiesRepository.isNotificationDisabled(communityJson) == true) {
                                return@handleData
                            }

                            // Builds a PendingIntent that opens the community destination of the
                            // mobile_navigation graph with the communityId argument.
                            NavDeepLinkBuilder(this).apply {
                                setGraph(R.navigation.mobile_navigation)
                                setDestination(R.id.navigation_community)
                                val deepLinkBundle = bundleOf(
                                    "communityId" to communityId
                                )
                                setArguments(deepLinkBundle)
                            }.createPendingIntent()
                        } else if (data.containsKey("chartId")) {

                            // Deep link to the home screen with the chart id.
                            NavDeepLinkBuilder(this).apply {
                                setGraph(R.navigation.mobile_navigation)
                                setDestination(R.id.navigation_home)
                                val deepLinkBundle = bundleOf(
                                    "chartId" to data["chartId"]
                                )
                                setArguments(deepLinkBundle)
                            }.createPendingIntent()
                        } else {
                            // A request code taken from the current time truncated to Int keeps
                            // this PendingIntent distinct from earlier ones, so their extras are
                            // not reused. FLAG_ONE_SHOT allows the intent to be sent only once.
                            PendingIntent.getActivity(
                                this,
                                System.currentTimeMillis().toInt() /* Request code */,
                                intent,
                                PendingIntent.FLAG_ONE_SHOT
                            )
                        }

                    // Must match the channel id created in showNotification.
                    val mBuilder = NotificationCompat.Builder(this, "com.daldedex.novid.everythingelse")
                        .apply {
                            setSmallIcon(R.drawable.ic_logo_no_background)
                            // Kotlin property syntax for setColor inside apply.
                            color = getColor(R.color.notification_color)
                            setAutoCancel(true)
                            setContentIntent(intent2) /* Intent that will fire when the user taps the notification */
                        }

                    // Get the title/body from the nested localized notification info.
                    val localizedNotificationInfo: LocalizedNotificationInfoJson? = if (data.containsKey("localized_notification_info")) {
                        try {
                            // A missing or blank value gives null without parsing; malformed JSON
                            // or entries lacking locale, title or body throw and are caught below
                            // as null. Example: [{"locale":"en","title":"Hi","body":"Text"}].
                            data["localized_notification_info"]
                                ?.takeUnless(String?::isNullOrBlank)
                                ?.let { json ->
                                    val type = Types.newParameterizedType(
                                        List::class.java,
                                        LocalizedNotificationInfoJson::class.java
                                    )
                                    // The parameterized type is needed because
                                    // List<LocalizedNotificationInfoJson> cannot be expressed as a
                                    // plain class.
                                    val adapter = MoshiProvider.moshi.adapter<List<LocalizedNotificationInfoJson>>(type)
                                    val types: List<LocalizedNotificationInfoJson>? = adapter.fromJson(json)
                                    // The entry whose locale best matches the device's adjusted
                                    // locale list becomes the localized info.
                                    types?.let { it.matchLocales(LocaleListCompat.getAdjustedDefault()) }
                                }
                        } catch (e: Exception) {
                            Timber.d("Unable to parse notification info correctly: " + data["localized_notification_info"])
                            null
                        }
                    } else {
                        null
                    }

                    // Precedence for title and body is localized info, then community defaults,
                    // then the raw title and body keys. Example: a communityId message with
                    // communityName "Park" and no localized info gets the community title
                    // formatted with "Park". A missing title key leaves the title null.
                    val title = if (localizedNotificationInfo != null) {
                        localizedNotificationInfo.title
                    }
                    else if (data.containsKey("communityId")) {
                        getString(R.string.default_community_notification_title_android, data["communityName"])
                    }
                    else {
                        data["title"]
                    }
                    val body = if (localizedNotificationInfo != null) {
                        localizedNotificationInfo.body
                    }
                    else if (data.containsKey("communityId")) {
                        getString(R.string.default_community_notification_body)
                    }
                    else {
                        data["body"]
                    }

                    mBuilder.setContentTitle(
                        title
                    ).setContentText(
                        body
                    )

                    // BigTextStyle lets a long body expand past one line when the notification is
                    // opened.
                    val bigText = NotificationCompat.BigTextStyle()
                    bigText.bigText(body)
                    mBuilder.setStyle(bigText)

                    showNotification(mBuilder)
                }

            } catch (ex: Exception) {
                // Any failure in data handling is logged and reported to Crashlytics without
                // rethrowing, so the rest of onMessageReceived still runs.
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
            }

        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // The notification payload is only logged; title and body above come solely from the
            // data map.
            Timber.d("Message Notification Body: " + it.body)
        }

        super.onMessageReceived(remoteMessage)
    }

    override fun onNewToken(token: String) {
        intercomClient.sendTokenToIntercom(application, token)
        Timber.d("Got FCM token: $token")
        DebugLog.logRemote(DebugLog.colorGreen, "onNewToken() with token $token")

        // Missing credentials fall back to "NONE", and the upload is still attempted with that
        // value.
        val userId = DeviceUtils.getPrefs(applicationContext).getString("userId", "NONE")
        val password = DeviceUtils.getPrefs(applicationContext).getString("password", "NONE")

        CoroutineScope(Dispatchers.IO).launch {
            val didUpload = NovidApi.instance.postFcmTokenAsync(userId, password, token)
            if (didUpload) {
                DebugLog.logRemote(DebugLog.colorGreen, "Updated FCM token!")
            } else {
                DebugLog.logRemote(DebugLog.colorRed, "Failed to update FCM token!")
            }

            // Holds the outcome of the latest upload attempt, so a failure after an earlier
            // success stores false.
            DeviceUtils.getPrefs(applicationContext).edit().putBoolean("hasUploadedFcmToken", didUpload).apply()
        }

    }

}
