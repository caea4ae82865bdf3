/*
 * Saves debug log lines when run. With remote logging on, it hands them to uploadLogs. Otherwise
 * it writes the newest lines as a JSON list into private shared preferences. The context, the
 * settings and the log list all come from the DebugLog singleton, and the JSON adapter comes from
 * the shared Moshi instance.
 */
package app.debuglog;

import android.content.Context;
import android.content.SharedPreferences;

import app.sync.json.MoshiProvider;

import com.daldedex.novid.settings.LogLine;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Types;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DebugLogSaveTask implements Runnable {
    public static final DebugLogSaveTask instance = new DebugLogSaveTask();

    @Override
    public final void run() {
        DebugLog debugLog = DebugLog.instance;
        // Boolean.TRUE.equals treats a null setting as off, so null takes the local-save path
        // instead of throwing on unboxing.
        if (Boolean.TRUE.equals(debugLog.getRemoteLoggingEnabled())) {
            debugLog.uploadLogs();
        } else {
            // Otherwise keep the latest log lines in the shared preferences as JSON
            ParameterizedType logType = Types.newParameterizedType(List.class, LogLine.class);
            MoshiProvider moshiProvider = MoshiProvider.INSTANCE;
            JsonAdapter<List<LogLine>> adapter = moshiProvider.getMoshi().adapter(logType);
            Context context = debugLog.getAppContext();
            SharedPreferences.Editor editor = null;
            if (context != null) {
                // Mode 0 is Context.MODE_PRIVATE. A null context or editor ends the run with
                // nothing saved.
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.daldedex.novid.sharedprefs", 0);
                if (sharedPreferences != null) {
                    editor = sharedPreferences.edit();
                }
            }
            if (editor != null) {
                SharedPreferences.Editor putString = editor.putString("DEBUG_LOG_JSON", adapter.toJson(CollectionsKt.takeLast(debugLog.getLogs(), 6000)));
                if (putString != null) {
                    // apply writes in the background and reports no failure, unlike commit.
                    putString.apply();
                }
            }
        }
    }
}
