/*
 * Runs one sync pass for InteractionSync. The pass makes sure the user is registered, may restart
 * the Bluetooth service, uploads all stored interactions and any pending alter egos, starts
 * TickCoroutine, and hands analytics to AnalyticsUploader. It then subscribes to messaging topics
 * not yet recorded as joined. Every step reads the owner's shared preferences and credentials, and
 * any exception ends the pass early and is logged.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.audio.DeviceStatus;
import app.audio.DeviceUtils;
import app.debuglog.DebugLog;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class InteractionUploadTask implements Runnable {
    public final InteractionSync owner;


    @Override
    public final void run() {
        InteractionSync $receiver = owner;

        Objects.requireNonNull($receiver);
        NovidApi.ensureInitialized();
        try {
            SharedPreferences prefs = $receiver.prefs;
            Intrinsics.checkNotNullParameter(prefs, "prefs");

            // Registration is attempted only when the registration time is missing or still
            // "NONE"; if registerUser then returns false, the whole pass is skipped until the next
            // run.
            if (!Intrinsics.areEqual(prefs.getString("userIdRegisteredDateTime", "NONE"), "NONE") || NovidApi.Companion.getInstance().registerUser($receiver.prefs)) {
                String userId = $receiver.prefs.getString("userId", "NONE");
                String password = $receiver.prefs.getString("password", "NONE");
                // A missing scan flag counts as enabled, so the service is restarted with
                // FORCE_REFRESH unless scanning was explicitly turned off; with no app context the
                // restart is skipped.
                if ($receiver.localStore.getPrefs().getBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", true)) {
                    Context context = DebugLog.INSTANCE.getAppContext();
                    if (context != null) {
                        Intent intent = new Intent(context, BluetoothService.class);
                        intent.putExtra("FORCE_REFRESH", true);
                        // From API 26 on, the platform requires startForegroundService to start a
                        // service from the background.
                        if (Build.VERSION.SDK_INT >= 26) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    }
                }

                $receiver.uploadInteractions($receiver.localDatabase.getInteractionDatabase().interactionDao().getAll());
                List alterEgos = $receiver.localDatabase.getVelvaZoDatabase().velvaZoDao().getAll();
                if (!alterEgos.isEmpty()) {
                    alterEgos.size();
                    NovidApi api = $receiver.api;
                    Intrinsics.checkNotNullExpressionValue(userId, "userId");
                    Intrinsics.checkNotNullExpressionValue(password, "password");
                    // Alter egos are saved locally only after the server accepts them; a false
                    // result skips both the save and the log line.
                    if (api.uploadAlterEgos(userId, password, alterEgos)) {
                        $receiver.localDatabase.saveAlterEgos(alterEgos);
                        DebugLog.instance.logInfo("Uploaded " + alterEgos.size() + " alter egos.");
                    }
                }
                // Launched without waiting, so TickCoroutine runs alongside the analytics upload
                // and topic subscriptions below.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TickCoroutine($receiver, userId, password));
                AnalyticsUploader analyticsUploader = AnalyticsUploader.INSTANCE;
                NovidApi novidApi = $receiver.api;
                Intrinsics.checkNotNullExpressionValue(userId, "userId");
                Intrinsics.checkNotNullExpressionValue(password, "password");
                AnalyticsUploader.uploadAnalyticsIfDue(novidApi, userId, password);
                // The flag is set only by the success listener, so a failed subscription is tried
                // again on the next pass.
                if (!$receiver.prefs.getBoolean("hasSubscribedFcmGroup", false)) {
                    FirebaseMessaging.getInstance().subscribeToTopic("novid-android-wake").addOnSuccessListener(new WakeGroupSubscribeListener($receiver));
                }

                if (DeviceStatus.instance.isBatteryRestrictedDevice() && !$receiver.prefs.getBoolean("hasSubscribedProblemGroup", false)) {
                    FirebaseMessaging.getInstance().subscribeToTopic("novid-android-fml").addOnSuccessListener(new ProblemGroupSubscribeListener($receiver));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.instance.logRemote(DebugLog.colorRed, "There was an error uploading interactions.");
            // Unknown-host errors, typical with no network, are still logged remotely but are not
            // sent to Crashlytics.
            if (!(e instanceof UnknownHostException))
                FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public InteractionUploadTask(InteractionSync $receiver) {
        owner = $receiver;
    }
}
