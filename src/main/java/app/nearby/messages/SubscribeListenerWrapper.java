/*
 * Extends ClientAppInfo, passing it the listener holder, and also keeps the session and a callback
 * ListenerHolder as public fields.
 */
package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class SubscribeListenerWrapper
        extends ClientAppInfo {
    public final MessagesSession holder;
    public final ListenerHolder callback;

    public SubscribeListenerWrapper(MessagesSession session,
                                    ListenerHolder listener,
                                    ListenerHolder callback) {
        super(listener);
        this.holder = session;
        this.callback = callback;
    }
}
