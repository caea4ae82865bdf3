package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

/**
 * Unsubscribe step for one listener key.
 */
public final class UnsubscribeOperation implements
        MessagingOperation {
    public final j.e.a.c.e.j.i.i_2 key;

    public UnsubscribeOperation(
            j.e.a.c.e.j.i.i_2 documentReference) {
        this.key = documentReference;
    }

    @Override
    public final void execute(MessagesClient messagesClient,
                              j.e.a.c.e.j.i.i_2 resultHolder) throws RemoteException {
        j.e.a.c.e.j.i.i_2 snapshotListenerRegistration =
                this.key;
        Objects.requireNonNull(messagesClient);
        // Both branches report through this callback.
        j.e.a.c.h.i.m_2 callback = new j.e.a.c.h.i.m_2(resultHolder);

        // Only keys with a registered wrapper reach the service.
        if ((messagesClient.registry.a(snapshotListenerRegistration.c) != null)) {
            UnsubscribeRequest unsubscribe = new UnsubscribeRequest(1,
                    messagesClient.registry.a(snapshotListenerRegistration.c), callback, null,
                    0, null, null, false,
                    null);
            NearbyMessagesService messagesService =
                    (NearbyMessagesService) messagesClient.x();
            messagesService.unsubscribe(unsubscribe);
            // The entry is removed only after the service call returns. A RemoteException leaves
            // it registered.
            messagesClient.registry.a.remove(snapshotListenerRegistration.c);
        } else {
            // Nothing registered for this key: report success right away.
            callback.g(new Status(0, null));
        }
    }
}
