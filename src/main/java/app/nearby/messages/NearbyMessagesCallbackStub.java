/*
 * Handles status-callback transactions. Code 1 carries a Status, which is decoded and handed to
 * onStatus; any other code returns false as unhandled.
 */
package app.nearby.messages;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.nearby.BaseStub;
import com.google.android.gms.internal.nearby.ParcelCodec;

public abstract class NearbyMessagesCallbackStub
        extends BaseStub
        implements NearbyMessagesCallback {
    public NearbyMessagesCallbackStub() {
        super("com.google.android.gms.nearby.messages.internal.INearbyMessagesCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2)
            throws RemoteException {
        if (i != 1) {
            return false;
        }
        // Every concrete subclass must be a StatusCallback, or the cast after decoding throws
        // ClassCastException.
        Status status = ParcelCodec.createParcelable(parcel, Status.CREATOR);
        ((StatusCallback) this).onStatus(status);
        return true;
    }
}
