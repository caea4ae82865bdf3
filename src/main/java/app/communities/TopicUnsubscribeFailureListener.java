/*
 * Failure callback for a Play services task that unsubscribes from a messaging topic, holding the
 * topic id that its message names.
 */
package app.communities;

import com.google.android.gms.tasks.OnFailureListener;

public final class TopicUnsubscribeFailureListener implements OnFailureListener {
    public final String topicId;

    public TopicUnsubscribeFailureListener(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public final void onFailure(Exception exc) {
        String topicId = this.topicId;
        // String concatenation writes a null topic id as the text null rather than throwing.
        String message = "FCM Topic unsubscribe FAILED: " + topicId;
    }
}
