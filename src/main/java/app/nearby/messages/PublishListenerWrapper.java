/*
 * Publish callback that also carries the session and the registration's ListenerHolder, which
 * PublishCallbackStub uses to remove the registration when the callback fires.
 */
package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class PublishListenerWrapper extends PublishCallback {
    public final MessagesSession holder;
    public final ListenerHolder callback;

    public PublishListenerWrapper(
            MessagesSession holder, ListenerHolder listener, ListenerHolder callback) {
        super(listener);
        this.holder = holder;
        this.callback = callback;
    }
}
