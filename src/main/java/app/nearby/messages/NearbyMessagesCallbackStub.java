package app.nearby.messages;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class NearbyMessagesCallbackStub
        extends j.e.a.c.h.i.b
        implements NearbyMessagesCallback {
    public NearbyMessagesCallbackStub() {
        super("com.google.android.gms.nearby.messages.internal.INearbyMessagesCallback");
    }

    @Override
    public final boolean f(int i, Parcel parcel, Parcel parcel2, int i2)
            throws RemoteException {
        // Only code 1 is handled, and it carries a single Status. Other codes return false.
        if (i != 1) {
            return false;
        }
        Status status = j.e.a.c.h.i.c.a(parcel, Status.CREATOR);
        ((j.e.a.c.h.i.m_2) this).g(status);
        return true;
    }
}
