/*
 * Appends one event, stamped with the current wall-clock milliseconds plus its topic and message,
 * to the shared analytics queue, then stores the whole queue as JSON under one preferences key,
 * replacing the earlier copy.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.daldedex.novid.api.data.AnalyticsJson;
import com.squareup.moshi.JsonAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsSaveTask implements Runnable {
    public final String topic;
    public final String message;

    @Override
    public final void run() {
        final String $topic = topic;
        final String $message = message;
        Intrinsics.checkNotNullParameter($topic, "$topic");
        Intrinsics.checkNotNullParameter($message, "$message");
        AnalyticsUploader.analyticsQueue.add(new AnalyticsJson(System.currentTimeMillis(), $topic, $message));
        SharedPreferences prefs = AnalyticsUploader.prefs;
        // Throws when prefs was never set; the event is then already queued but not persisted.
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        prefs.edit().putString("com.daldedex.novid.ANALYTICS", ((JsonAdapter) AnalyticsUploader.analyticsListAdapter.getValue()).toJson(AnalyticsUploader.analyticsQueue)).apply();
    }

    public AnalyticsSaveTask(String $topic, String $message) {
        topic = $topic;
        message = $message;
    }
}
