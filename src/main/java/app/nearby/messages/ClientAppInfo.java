/*
 * Answers binder transactions for Nearby's subscribe callback interface, named by the descriptor
 * given to the base stub. Only transaction code 1 is handled. Its expiry notice reaches the app's
 * callback through a ListenerHolder, which decides how the notification is delivered.
 */
package app.nearby.messages;

import android.os.Parcel;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.nearby.BaseStub;
import com.google.android.gms.nearby.messages.SubscribeCallback;

/**
 * The subscribe callback's binder, holding the app's SubscribeCallback. Code 1 says the
 * subscription expired: a SubscribeListenerWrapper first leaves its session, then the callback's
 * onExpired() is called. Other codes return false.
 */
public class ClientAppInfo extends BaseStub {
    /**
     * This may be null. In that case an expiry only removes a wrapper's listener, and no callback
     * is told.
     */
    public final ListenerHolder<SubscribeCallback> listener;

    public ClientAppInfo(ListenerHolder<SubscribeCallback> listener) {
        super("com.google.android.gms.nearby.messages.internal.ISubscribeCallback");
        this.listener = listener;
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Returning false tells the base stub that this code was not handled here.
        if (code != 1) {
            return false;
        }
        // A wrapper's listener is removed from its holder by key before onExpired runs.
        if (this instanceof SubscribeListenerWrapper) {
            SubscribeListenerWrapper wrapper = (SubscribeListenerWrapper) this;
            wrapper.holder.removeListener(wrapper.callback.getListenerKey());
        }
        if (listener != null) {
            // The holder calls the Notifier with the callback it holds, or calls
            // onNotifyListenerFailed when it cannot deliver.
            listener.notifyListener(new ListenerHolder.Notifier<SubscribeCallback>() {
                @Override
                public void notifyListener(SubscribeCallback callback) {
                    callback.onExpired();
                }

                @Override
                public void onNotifyListenerFailed() {
                }
            });
        }
        // Neither data nor reply is read or written, and true marks the transaction as handled.
        return true;
    }
}
