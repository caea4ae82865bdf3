// Stand-in for the Intercom SDK's IntercomPushClient (io.intercom.android:intercom-sdk), which no
// registry serves here. It tells Intercom's pushes apart by their "receiver" key, as the SDK does,
// and keeps in memory the pushes handed to it and the last device token, so tests can read them.
// No notification is shown and nothing is sent.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IntercomPushClient {
    /** Every push handed to handlePush in this process, oldest first. */
    public static final List<Map<String, String>> handledPushes = Collections.synchronizedList(new ArrayList<>());
    /** The last token sent by sendTokenToIntercom, or null. */
    public static volatile String pushToken;

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        handledPushes.add(message);
    }

    public void sendTokenToIntercom(Application application, String token) {
        pushToken = token;
    }
}
