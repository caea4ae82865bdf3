package app.nearby.messages;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class PublishCallbackStub
        extends j.e.a.c.h.i.b
        implements ListenerCallbackBase {
    public PublishCallbackStub() {
        super("com.google.android.gms.nearby.messages.internal.IPublishCallback");
    }

    @Override
    public final boolean f(
            int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only code 1 is handled. Other codes return false.
        if (i != 1) {
            return false;
        }
        // The cast assumes every instance is a PublishListenerWrapper.
        PublishListenerWrapper publishListenerWrapper = (PublishListenerWrapper) this;
        // The listener is unregistered from the session before it is notified, and a null listener
        // is skipped.
        publishListenerWrapper.holder.removeListener(publishListenerWrapper.callback.c);
        j.e.a.c.e.j.i.i_2<j.e.a.c.k.b.g_2> listener = publishListenerWrapper.listener;
        if (listener != null) {
            listener.a(PublishCallback.NO_OP_CALLBACK);
        }
        return true;
    }
}
