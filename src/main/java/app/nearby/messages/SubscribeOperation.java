/*
 * Sends a subscribe request. execute looks up the MessageListenerWrapper for the listener's key in
 * the client's registry, or creates one. It then builds a SubscribeRequest from the strategy and
 * filter in the options, the client app info, the session id and a StatusCallback over the result
 * holder, and passes it to the service.
 */
package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.google.android.gms.nearby.messages.internal.SubscribeRequest;

import java.lang.ref.WeakReference;

public final class SubscribeOperation implements MessagingOperation {
    public final MessagesSession holder;
    public final ListenerHolder listener;
    public final ClientAppInfo callback;
    public final SubscribeOptions options;

    @Override
    public final void execute(
            MessagesClient client, ListenerHolder resultHolder) throws RemoteException {
        MessagesSession session = this.holder;
        ListenerHolder listenerHolder = this.listener;
        ClientAppInfo callback2 = this.callback;
        SubscribeOptions options2 = this.options;
        int sessionId =
                session.sessionId;
        // Because the lookup is by key, a second subscribe with the same listener reuses the
        // wrapper already stored instead of creating another.
        boolean registered = client.registry.get(listenerHolder.getListenerKey()) != null;

        // The listener wrapper is registered once per key and held weakly.
        if (!registered) {
            client.registry.wrappers.put(listenerHolder.getListenerKey(),
                    new WeakReference(new MessageListenerWrapper(listenerHolder)));
        }
        // The lookup is repeated after any put, so the request always carries the wrapper held in
        // the registry. The request version is 3, and the unused optional fields are null, 0 or
        // false.
        SubscribeRequest subscribe = new SubscribeRequest(3, client.registry.get(listenerHolder.getListenerKey()),
                options2.getStrategy(), new StatusCallback(resultHolder),
                options2.getFilter(), null, 0, null,
                null, null, false, callback2,
                false, null, false,
                0, sessionId);
        ((NearbyMessagesService) (client.getService())).subscribe(subscribe);
    }

    public SubscribeOperation(MessagesSession holder, ListenerHolder listener, ClientAppInfo callback2,
                              SubscribeOptions options2) {
        this.holder = holder;
        this.listener = listener;
        this.callback = callback2;
        this.options = options2;
    }
}
