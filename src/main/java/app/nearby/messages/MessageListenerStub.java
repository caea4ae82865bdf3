/*
 * Decodes message-listener binder transactions by code. Codes 1 and 2 carry a single MessageEvent,
 * and code 4 carries a list of Update objects that is forwarded to the listener. Any other code
 * returns false, so the caller treats the transaction as unhandled.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.nearby.BaseStub;
import com.google.android.gms.internal.nearby.ParcelCodec;
import com.google.android.gms.nearby.messages.internal.Update;

import java.util.ArrayList;

public abstract class MessageListenerStub
        extends BaseStub implements MessageListener {
    public MessageListenerStub() {
        super("com.google.android.gms.nearby.messages.internal.IMessageListener");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 1:
            case 2:
                // The single event is read from the parcel but not dispatched.
                MessageEvent event = ParcelCodec.createParcelable(parcel, MessageEvent.CREATOR);
                break;
            case 4:
                // The cast below assumes this stub is a MessageListenerWrapper; delivery goes
                // through its ListenerHolder, which runs the notifier on that holder's looper.
                ArrayList<Update> updates = parcel.createTypedArrayList(Update.CREATOR);
                ((MessageListenerWrapper) this).listener.notifyListener(new UpdatesNotifier(updates));
                break;
            default:
                return false;
        }
        return true;
    }
}
