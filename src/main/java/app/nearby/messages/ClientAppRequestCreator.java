package app.nearby.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.ClientAppContext;

/**
 * Rebuilds a StopPublishRequest from a parcel, one tagged field at a time.
 */
public final class ClientAppRequestCreator implements
        Parcelable.Creator {
    @Override
    public final Object createFromParcel(
            Parcel parcel) {
        // n marks where this object ends in the parcel, and reading stops there.
        int n = j.e.a.c.c.a.N(parcel);
        int i = 0;
        int i2 = 0;
        ClientAppContext clientAppContext = null;
        while (parcel.dataPosition() < n) {
            int k = parcel.readInt();
            // The low 16 bits of the header hold the field id.
            switch (65535 & k) {
                case 1:
                    i2 = j.e.a.c.c.a.I(parcel, k);
                    break;
                case 2:
                    clientAppContext = j.e.a.c.c.a.r(
                            parcel, k, ClientAppContext.CREATOR);
                    break;
                case 3:
                    i = j.e.a.c.c.a.I(parcel, k);
                    break;
                // Unknown field ids are skipped. Fields absent from the parcel stay 0 or null.
                default:
                    j.e.a.c.c.a.L(parcel, k);
                    break;
            }
        }
        j.e.a.c.c.a.w(parcel, n);
        // Constructor order is field 1, field 2, field 3.
        return new StopPublishRequest(i2, clientAppContext, i);
    }

    @Override
    public final Object[] newArray(
            int i) {
        return new StopPublishRequest[i];
    }
}
