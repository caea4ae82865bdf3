/*
 * Client-side binder proxy for the message-listener interface; BaseProxy binds it under the
 * descriptor given here.
 */
package app.nearby.messages;

import android.os.IBinder;

import com.google.android.gms.internal.nearby.BaseProxy;

public final class MessageListenerProxy extends BaseProxy
        implements MessageListener {
    public MessageListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.nearby.messages.internal.IMessageListener");
    }
}
