package app.nearby.messages;

import android.os.RemoteException;

import com.google.android.gms.nearby.messages.internal.SubscribeRequest;

import java.lang.ref.WeakReference;

/**
 * Subscribe step run on a MessagesClient. It makes sure a listener wrapper exists for the key,
 * then sends one SubscribeRequest tagged with the session id.
 */
public final class SubscribeOperation implements MessagingOperation {
    public final MessagesSession holder;
    public final j.e.a.c.e.j.i.i_2 listener;
    public final ClientAppInfo callback;
    public final j.e.a.c.k.b.k_2 options;

    @Override
    public final void execute(
            MessagesClient client, j.e.a.c.e.j.i.i_2 resultHolder) throws RemoteException {
        MessagesSession session = this.holder;
        j.e.a.c.e.j.i.i_2 listenerHolder = this.listener;
        ClientAppInfo callback2 = this.callback;
        j.e.a.c.k.b.k_2 options2 = this.options;
        int sessionId =
                session.sessionId;
        // A wrapper already stored for this key is reused, so repeated subscribes with the same
        // key share one wrapper.
        boolean registered = client.registry.a(listenerHolder.c) != null;

        // The listener wrapper is registered once per key and held weakly.
        if (!registered) {
            client.registry.a.put(listenerHolder.c,
                    new WeakReference(new j.e.a.c.h.i.k_2(listenerHolder)));
        }
        // The wrapper is read from the registry again after the insert, so a new key sends the
        // wrapper just stored.
        SubscribeRequest subscribe = new SubscribeRequest(3, client.registry.a(listenerHolder.c),
                options2.a, new j.e.a.c.h.i.m_2(resultHolder),
                options2.b, null, 0, null,
                null, null, false, callback2,
                false, null, false,
                0, sessionId);
        ((NearbyMessagesService) (client.x())).subscribe(subscribe);
    }

    public SubscribeOperation(MessagesSession holder, j.e.a.c.e.j.i.i_2 listener, ClientAppInfo callback2,
                              j.e.a.c.k.b.k_2 options2) {
        this.holder = holder;
        this.listener = listener;
        this.callback = callback2;
        this.options = options2;
    }
}
