package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.nearby.messages.MessageListener;

/**
 * The binder a subscription hands the service: the updates it receives reach the app's
 * MessageListener through the listener's holder.
 */
public final class MessageListenerWrapper extends MessageListenerStub {
    public final ListenerHolder<MessageListener> listener;

    public MessageListenerWrapper(ListenerHolder<MessageListener> listener) {
        this.listener = listener;
    }
}
