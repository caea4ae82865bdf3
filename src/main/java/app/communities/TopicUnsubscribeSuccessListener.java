/*
 * Success callback for a Play services task that unsubscribes from a messaging topic, holding the
 * topic id that its message names.
 */
package app.communities;

import com.google.android.gms.tasks.OnSuccessListener;

public final class TopicUnsubscribeSuccessListener implements OnSuccessListener {
    public final String topicId;

    public TopicUnsubscribeSuccessListener(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public final void onSuccess(Object result) {
        String topicId = this.topicId;
        // The task result is ignored; only the stored topic id goes into the text, and a null id
        // appears as null.
        String message = "FCM Topic unsubscribe succeeded: " + topicId;
    }
}
