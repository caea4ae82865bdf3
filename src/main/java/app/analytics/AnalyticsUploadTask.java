/*
 * Uploads every queued analytics event in one synchronous request made with the given user id and
 * password. Only a successful HTTP response records the upload time, empties the in-memory queue
 * and deletes its persisted JSON copy. A failed response or any exception leaves both in place for
 * a later attempt. The preferences object must be set before a successful run, or the run throws
 * after the request has already been sent.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.daldedex.novid.api.data.AnalyticsRequestJson;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsUploadTask implements Runnable {
    public final NovidApi novidApi;
    public final String userId;
    public final String password;

    @Override
    public final void run() {
        final NovidApi $novidApi = novidApi;
        final String $userId = userId;
        final String $pass = password;
        Intrinsics.checkNotNullParameter($novidApi, "$novidApi");
        Intrinsics.checkNotNullParameter($userId, "$userId");
        Intrinsics.checkNotNullParameter($pass, "$pass");
        AnalyticsUploader.analyticsQueue.size();
        AnalyticsRequestJson analyticsRequest = new AnalyticsRequestJson(AnalyticsUploader.analyticsQueue);
        Intrinsics.checkNotNullParameter($userId, "userId");
        Intrinsics.checkNotNullParameter($pass, "password");
        Intrinsics.checkNotNullParameter(analyticsRequest, "analytics");
        boolean userSuccessfullyRegistered;
        try {
            // execute blocks the calling thread, so this task has to run off the main thread;
            // isSuccessful is true only for 2xx status codes.
            userSuccessfullyRegistered = NovidApi.getService().uploadAnalytics($userId, $pass, analyticsRequest).execute().isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            userSuccessfullyRegistered = false;
        }
        // A false result, including one forced by the catch, skips all of the bookkeeping below.
        if (userSuccessfullyRegistered) {
            long now = System.currentTimeMillis();
            SharedPreferences prefs = AnalyticsUploader.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            prefs.edit().putLong("com.daldedex.novid.ANALYTICS_LAST_UPLOADED_TIME", now).apply();
            AnalyticsUploader.analyticsQueue.clear();
            prefs = AnalyticsUploader.prefs;
            if (prefs != null) {
                prefs.edit().remove("com.daldedex.novid.ANALYTICS").apply();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            Intrinsics.stringPlus("Analytics: Log size is now ", AnalyticsUploader.analyticsQueue.size());
        }
    }

    public AnalyticsUploadTask(NovidApi $novidApi, String $userId, String $pass) {
        novidApi = $novidApi;
        userId = $userId;
        password = $pass;
    }
}
