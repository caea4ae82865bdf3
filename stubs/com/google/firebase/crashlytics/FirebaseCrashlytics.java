// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// serves here. It keeps, in memory, the non-fatal exceptions, log lines and custom keys the app
// reports, so tests can read what would have been sent. Only the members the app calls are written.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** Every exception recorded in this process, oldest first. */
    public final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());
    /** Every log line, oldest first. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** The custom keys, last value wins. */
    public final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            recordedExceptions.add(throwable);
        }
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
