package app.nearby.messages;

import android.os.IBinder;

public final class MessageListenerProxy extends j.e.a.c.h.i.a
        implements MessageListener {
    /**
     * Sends calls over the binder under the IMessageListener descriptor.
     */
    public MessageListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.messages.internal.IMessageListener");
    }
}
