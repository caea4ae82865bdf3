package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.daldedex.novid.bluetooth.BluetoothService;
import com.google.firebase.messaging.FirebaseMessaging;

import app.audio.DeviceStatus;
import app.audio.DeviceUtils;
import app.debuglog.DebugLog;
import j.e.b.w.u_2;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import n.t.c.Intrinsics;
import o.a.o0;

/**
 * One sync pass inside a single try: the first exception ends it and skips every later step.
 */
public final class InteractionUploadTask implements Runnable {
    public final InteractionSync owner;


    @Override
    public final void run() {
        InteractionSync $receiver = owner;

        Objects.requireNonNull($receiver);
        DeviceUtils.prepareSync();
        try {
            SharedPreferences prefs = $receiver.prefs;
            Intrinsics.e(prefs, "prefs");

            // An existing registration time skips the network call. Otherwise registerUser must
            // return true, or nothing below runs.
            if (!Intrinsics.a(prefs.getString("userIdRegisteredDateTime", "NONE"), "NONE") || NovidApi.Companion.getInstance().registerUser($receiver.prefs)) {
                String userId = $receiver.prefs.getString("userId", "NONE");
                String password = $receiver.prefs.getString("password", "NONE");
                // Scanning counts as enabled when the flag was never stored. No restart happens
                // without an app context.
                if ($receiver.localStore.prefs.getBoolean("com.daldedex.novid.SHAREDPREF_KEY_SCAN_ENABLED_STATE", true)) {
                    Context context = DebugLog.appContext;
                    if (context != null) {
                        Intent intent = new Intent(context, BluetoothService.class);
                        intent.putExtra("FORCE_REFRESH", true);
                        // From API 26, background service starts are restricted, so the foreground
                        // variant is used there.
                        if (Build.VERSION.SDK_INT >= 26) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    }
                }

                $receiver.uploadInteractions($receiver.localDatabase.interactionDatabase.dao().getAll());
                List alterEgos = $receiver.localDatabase.velvaZoDatabase.dao().getAll();
                if (!alterEgos.isEmpty()) {
                    alterEgos.size();
                    NovidApi api = $receiver.api;
                    Intrinsics.d(userId, "userId");
                    Intrinsics.d(password, "password");
                    // Alter egos are removed locally only after the upload reports success, so a
                    // failed upload keeps them for the next pass.
                    if (api.uploadAlterEgos(userId, password, alterEgos)) {
                        $receiver.localDatabase.removeAlterEgos(alterEgos);
                        DebugLog.instance.logInfo("Uploaded " + alterEgos.size() + " alter egos.");
                    }
                }
                n.x.n.b.a1.m.k1.c.o0(n.x.n.b.a1.m.k1.c.d(o0.c), null, null, new TickCoroutine($receiver, userId, password, null), 3, null);
                AnalyticsUploader analyticsUploader = AnalyticsUploader.instance;
                NovidApi novidApi = $receiver.api;
                Intrinsics.d(userId, "userId");
                Intrinsics.d(password, "password");
                AnalyticsUploader.uploadAnalyticsIfDue(novidApi, userId, password);
                // Subscriptions repeat on every pass until a success listener stores the flag.
                if (!$receiver.prefs.getBoolean("hasSubscribedFcmGroup", false)) {
                    FirebaseMessaging.c().i.s(new u_2("novid-android-wake")).h(new WakeGroupSubscribeListener($receiver));
                }

                if (DeviceStatus.isBatteryRestrictedDevice && !$receiver.prefs.getBoolean("hasSubscribedProblemGroup", false)) {
                    FirebaseMessaging.c().i.s(new u_2("novid-android-fml")).h(new ProblemGroupSubscribeListener($receiver));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.instance.logRemote(DebugLog.colorRed, "There was an error uploading interactions.");
            // Only exceptions other than UnknownHostException reach the extra call below; every
            // failure is printed and logged remotely.
            if (!(e instanceof UnknownHostException))
                j.e.b.k.i_2.a().c(e);
        }

    }

    public InteractionUploadTask(InteractionSync $receiver) {
        owner = $receiver;
    }
}
