/*
 * Sends an unsubscribe for one listener. execute looks up the listener's wrapper in the client
 * registry by key, sends an UnsubscribeRequest with a StatusCallback over the result holder, then
 * drops the wrapper from the registry.
 */
package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;

import java.util.Objects;

public final class UnsubscribeOperation implements
        MessagingOperation {
    public final ListenerHolder key;

    public UnsubscribeOperation(
            ListenerHolder documentReference) {
        this.key = documentReference;
    }

    @Override
    public final void execute(MessagesClient messagesClient,
                              ListenerHolder resultHolder) throws RemoteException {
        ListenerHolder snapshotListenerRegistration =
                this.key;
        // Throws NullPointerException at once if no client is given.
        Objects.requireNonNull(messagesClient);
        StatusCallback callback = new StatusCallback(resultHolder);

        // The request is sent before the registry entry is removed, so the service receives the
        // stored wrapper; a second unsubscribe for the same key takes the else branch.
        if ((messagesClient.registry.get(snapshotListenerRegistration.getListenerKey()) != null)) {
            UnsubscribeRequest unsubscribe = new UnsubscribeRequest(1,
                    messagesClient.registry.get(snapshotListenerRegistration.getListenerKey()), callback, null,
                    0, null, null, false,
                    null);
            NearbyMessagesService messagesService =
                    (NearbyMessagesService) messagesClient.getService();
            messagesService.unsubscribe(unsubscribe);
            messagesClient.registry.wrappers.remove(snapshotListenerRegistration.getListenerKey());
        } else {
            // Nothing registered for this key: report success right away.
            callback.onStatus(new Status(0, null));
        }
    }
}
