package app.nearby.messages;

import com.google.android.gms.common.api.internal.ListenerHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The wrappers of a client's subscribed listeners by listener key, held weakly.
 */
public final class ListenerRegistry {
    public final Map<ListenerHolder.ListenerKey<?>, WeakReference<MessageListenerWrapper>> wrappers =
            new HashMap<>();

    /** The wrapper stored for the key, or null when there is none or it was collected. */
    public MessageListenerWrapper get(ListenerHolder.ListenerKey<?> key) {
        WeakReference<MessageListenerWrapper> reference = wrappers.get(key);
        return reference == null ? null : reference.get();
    }
}
