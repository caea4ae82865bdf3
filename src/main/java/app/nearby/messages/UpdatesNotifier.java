/*
 * Delivers a list of updates to a MessageListener in list order through ListenerHolder, calling
 * onFound or onLost for each update.
 */
package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.internal.Update;

import java.util.List;

/**
 * Hands a batch of updates to a MessageListener: found messages to onFound, lost ones to onLost.
 */
public final class UpdatesNotifier implements ListenerHolder.Notifier<MessageListener> {
    private final List<Update> updates;

    public UpdatesNotifier(List<Update> updates) {
        this.updates = updates;
    }

    @Override
    public void notifyListener(MessageListener listener) {
        // Updates of any type other than found or lost are skipped, and an empty list calls
        // nothing.
        for (Update update : updates) {
            if (update.type == Update.TYPE_FOUND) {
                listener.onFound(update.message);
            } else if (update.type == Update.TYPE_LOST) {
                listener.onLost(update.message);
            }
        }
    }

    /**
     * A delivery that fails does nothing here.
     */
    @Override
    public void onNotifyListenerFailed() {
    }
}
