/*
 * Handles the publish callback's single transaction code. On code 1 it first removes the
 * registration from the session's holder by the stored key, then notifies the user's listener, if
 * there is one, with the shared notifier. Other codes return false.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.internal.nearby.BaseStub;

public abstract class PublishCallbackStub
        extends BaseStub
        implements ListenerCallbackBase {
    public PublishCallbackStub() {
        super("com.google.android.gms.nearby.messages.internal.IPublishCallback");
    }

    @Override
    public final boolean dispatchTransaction(
            int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        // Every concrete subclass must be a PublishListenerWrapper, or this cast throws
        // ClassCastException.
        PublishListenerWrapper publishListenerWrapper = (PublishListenerWrapper) this;
        publishListenerWrapper.holder.removeListener(publishListenerWrapper.callback.getListenerKey());
        ListenerHolder<com.google.android.gms.nearby.messages.PublishCallback> listener = publishListenerWrapper.listener;
        if (listener != null) {
            listener.notifyListener(PublishCallback.NO_OP_CALLBACK);
        }
        return true;
    }
}
