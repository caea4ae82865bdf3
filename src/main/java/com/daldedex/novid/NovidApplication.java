package com.daldedex.novid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.analytics.AnalyticsUploader;
import app.audio.AppViewModelFactory;
import app.debuglog.DebugLog;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application: holds the app's private preferences and the ViewModel factory every
 * screen shares, and sets up what the app needs at launch.
 */
public class NovidApplication extends Application {

    private SharedPreferences encryptedPrefs;

    private AppViewModelFactory helper;

    /** The app's private preferences (credentials, flags and caches). */
    public synchronized SharedPreferences getEncryptedPrefs() {
        if (encryptedPrefs == null) {
            encryptedPrefs = getSharedPreferences("com.daldedex.novid.encryptedprefs", Context.MODE_PRIVATE);
        }
        return encryptedPrefs;
    }

    public SharedPreferences getEncryptedPreferences() {
        return getEncryptedPrefs();
    }

    /** The factory of every ViewModel of the app. */
    public synchronized AppViewModelFactory getHelper() {
        if (helper == null) {
            helper = new AppViewModelFactory(this);
        }
        return helper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        DebugLog.INSTANCE.setAppContext(this);
        SharedPreferences prefs = getEncryptedPrefs();
        // The credentials this install registers with the backend, made once.
        if (!prefs.contains("userId")) {
            prefs.edit()
                    .putString("userId", UUID.randomUUID().toString())
                    .putString("password", UUID.randomUUID().toString())
                    .apply();
        }
        AnalyticsUploader.prefs = prefs;
        // BluetoothService measures the app's uptime from here.
        prefs.edit().putLong("APP_START_TIME", System.currentTimeMillis()).apply();
    }
}
