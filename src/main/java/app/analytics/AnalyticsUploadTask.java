package app.analytics;

import android.content.SharedPreferences;

import com.daldedex.novid.api.data.AnalyticsRequestJson;

import n.t.c.Intrinsics;

/**
 * Sends every queued analytics event in one request. Only when the call reports success does it
 * record the upload time and empty the queue.
 */
public final class AnalyticsUploadTask implements Runnable {
    public final NovidApi novidApi;
    public final String userId;
    public final String password;

    @Override
    public final void run() {
        final NovidApi $novidApi = novidApi;
        final String $userId = userId;
        final String $pass = password;
        Intrinsics.e($novidApi, "$novidApi");
        Intrinsics.e($userId, "$userId");
        Intrinsics.e($pass, "$pass");
        AnalyticsUploader.analyticsQueue.size();
        AnalyticsRequestJson analyticsRequest = new AnalyticsRequestJson(AnalyticsUploader.analyticsQueue);
        Intrinsics.e($userId, "userId");
        Intrinsics.e($pass, "password");
        Intrinsics.e(analyticsRequest, "analytics");
        boolean userSuccessfullyRegistered;
        // Any exception from the call counts as a failure, so the queue and its stored copy are
        // left intact for a later attempt.
        try {
            userSuccessfullyRegistered = NovidApi.service.uploadAnalytics($userId, $pass, analyticsRequest).d().a();
        } catch (Exception e) {
            e.printStackTrace();
            userSuccessfullyRegistered = false;
        }
        if (userSuccessfullyRegistered) {
            long now = System.currentTimeMillis();
            SharedPreferences prefs = AnalyticsUploader.prefs;
            if (prefs == null) {
                Intrinsics.l("prefs");
                throw null;
            }
            prefs.edit().putLong("com.expoo.novid.ANALYTICS_LAST_UPLOADED_TIME", now).apply();
            // Reached only after a successful upload; the timestamp is written before the queue is
            // emptied.
            AnalyticsUploader.analyticsQueue.clear();
            prefs = AnalyticsUploader.prefs;
            if (prefs != null) {
                j.b.a.a.a.Q(prefs, "com.daldedex.novid.ANALYTICS");
            } else {
                Intrinsics.l("prefs");
                throw null;
            }
            Intrinsics.j("Analytics: Log size is now ", AnalyticsUploader.analyticsQueue.size());
        }
    }

    public AnalyticsUploadTask(NovidApi $novidApi, String $userId, String $pass) {
        novidApi = $novidApi;
        userId = $userId;
        password = $pass;
    }
}
