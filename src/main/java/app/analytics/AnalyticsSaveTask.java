package app.analytics;

import android.content.SharedPreferences;

import com.daldedex.novid.api.data.AnalyticsJson;

import n.t.c.Intrinsics;

/**
 * Queues one analytics event, then persists the entire queue under the ANALYTICS preference key.
 */
public final class AnalyticsSaveTask implements Runnable {
    public final String topic;
    public final String message;

    @Override
    public final void run() {
        final String $topic = topic;
        final String $message = message;
        Intrinsics.e($topic, "$topic");
        Intrinsics.e($message, "$message");
        // Added before the write below, so the saved copy already contains this event.
        AnalyticsUploader.analyticsQueue.add(new AnalyticsJson(0, $topic, $message, 1, null));
        SharedPreferences prefs = AnalyticsUploader.prefs;
        if (prefs == null) {
            Intrinsics.l("prefs");
            throw null;
        }
        prefs.edit().putString("com.daldedex.novid.ANALYTICS", ((j.i.a.r_2) AnalyticsUploader.analyticsListAdapter.getValue()).f(AnalyticsUploader.analyticsQueue)).apply();
    }

    public AnalyticsSaveTask(String $topic, String $message) {
        topic = $topic;
        message = $message;
    }
}
